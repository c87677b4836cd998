/*
 * Binds a new mobile number: the user types the number, requests a code, types the code and
 * submits. The presenter performs the requests and calls back readSeconds to start a 60-second
 * countdown, or backPage or changeMobileFinish to leave. The code button is enabled only for a
 * non-empty number that TelephoneUtils accepts and while no countdown runs. The submit button
 * needs a non-empty code and an 11-character number. The countdown's tick and complete callbacks
 * drive the code button's label and state.
 */
package com.obvetec.school.module.my.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.BaseApp;
import com.obvetec.school.R;
import com.obvetec.school.base.other.TimeCount;
import com.obvetec.school.module.my.contract.BindMobileContract;
import com.obvetec.school.module.my.presenter.BindMobilePresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.utils.TelephoneUtils;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;

public class BindMobileFragment extends BaseTitleBarFragment<BindMobilePresenter> implements BindMobileContract.MvpView, TimeCount.OnTimeListener {
    private EditText etMobile;
    private EditText etCode;
    private TextView tvCode;
    private ThemeButton btnSubmit;
    /**
     * Created anew on each readSeconds and cancelled in onDestroy; updateCodeBtn reads it to keep
     * the code button disabled while counting.
     */
    private TimeCount mTimeCount;

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_bind_mobile);
    }

    @Override
    public void onLoadData() {

    }

    @Override
    protected void initViews() {
        etMobile = (EditText) findViewById(R.id.et_bind_new_phone);
        ViewUtils.setInputType(etMobile, 1, 11);
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every edit to the number recomputes both buttons, so deleting a digit disables
                // them at once.
                updateCodeBtn();
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode = (EditText) findViewById(R.id.et_bind_code);
        ViewUtils.setInputType(etCode, 1, 6);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Edits to the code only affect the submit button, because the code button depends
                // on the number alone.
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode.setOnClickListener(onIntervalClickListener);
        tvCode = (TextView) findViewById(R.id.tv_bind_send_code);
        tvCode.setOnClickListener(onIntervalClickListener);
        btnSubmit = (ThemeButton) findViewById(R.id.btn_submit);
        // All three views share one interval-click listener, which dispatches by view id.
        btnSubmit.setOnClickListener(onIntervalClickListener);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_bind_mobile;
    }

    @Override
    protected void afterViewCreated(View fragmentRootView, Bundle savedInstanceState) {

    }

    @Override
    public void backPage() {
        getActivity().finish();
    }

    @Override
    public void readSeconds() {
        // Counts down 60 000 ms in 1 000 ms steps, so tick fires about once a second and complete
        // fires after a minute.
        mTimeCount = new TimeCount(BindMobileFragment.this, 1000 * 60, 1000);
        mTimeCount.start();
    }

    @Override
    public void changeMobileFinish() {
        // After the number changes, the app exits to the login screen through BaseApp rather than
        // just closing this page.
        BaseApp.getInstance().exitToLogin();
    }

    /**
     * The checks run in order, and the first failure disables the button and stops. The label is
     * reset to "获取验证码" only when all three pass, so during a countdown the tick text stays in
     * place.
     */
    protected void updateCodeBtn() {
        if (TextUtils.isEmpty(etMobile.getText())) {
            tvCode.setEnabled(false);
            return;
        }

        if (!TelephoneUtils.isMobilePhoneNum(etMobile.getText().toString())) {
            tvCode.setEnabled(false);
            return;
        }

        if (mTimeCount != null && mTimeCount.isCountDown()) {
            tvCode.setEnabled(false);
            return;
        }
        tvCode.setText("获取验证码");
        tvCode.setEnabled(true);
    }

    private void showBntStatus() {
        if (etCode != null && etMobile != null) {
            // The length is compared with exactly 11, so a shorter or longer number keeps the
            // submit button disabled even when a code is present.
            if (etCode.getText().length() > 0 && etMobile.getText().length() == 11) {
                btnSubmit.setEnabled(true);
            } else {
                btnSubmit.setEnabled(false);
            }
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    protected OnIntervalClickListener onIntervalClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View v) {

            // Both actions read the current text on each click, so the presenter always receives
            // what is on screen at that moment.
            if (v.getId() == R.id.tv_bind_send_code) {
                getPresenter().sendCode(etMobile.getText().toString());
            } else if (v.getId() == R.id.btn_submit) {
                getPresenter().bindMobile(etMobile.getText().toString(), etCode.getText().toString());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from touching views after the fragment is destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    @Override
    public void tick(long millisUntilFinished) {
        tvCode.setEnabled(false);
        // Integer division truncates: 59 999 ms left shows "获取 (59s)", and 999 ms shows "获取 (0s)".
        tvCode.setText(String.format("获取 (%ds)", (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void complete() {
        // Re-running the full validation means the button is re-enabled only if the number is
        // still valid when the minute ends.
        updateCodeBtn();
    }

}
