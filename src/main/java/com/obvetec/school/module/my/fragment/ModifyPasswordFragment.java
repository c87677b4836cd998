/*
 * Lets the signed-in user set a new password by confirming a verification code sent to their
 * stored mobile number. Each edit in the three input fields re-runs showBntStatus, which enables
 * or disables the finish button. The send label asks the presenter for a code. readSeconds, tick
 * and complete run a countdown on that label and keep it disabled until the countdown ends. Finish
 * first checks the input with checkPassword, then hands the presenter an MD5 digest of the new
 * password along with the code. backPage closes the screen and sends the app back to login.
 */
package com.obvetec.school.module.my.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.BaseApp;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.other.TimeCount;
import com.obvetec.school.base.utils.CommonUtil;
import com.obvetec.school.module.my.contract.ModifyContract;
import com.obvetec.school.module.my.presenter.ModifyPresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.tencent.smtt.utils.Md5Utils;

/**
 * Acts as both the MVP view for the presenter and the listener for its own countdown timer, so the
 * timer callbacks land directly on this fragment.
 */
public class ModifyPasswordFragment extends BaseTitleBarFragment<ModifyPresenter> implements ModifyContract.MvpView, TimeCount.OnTimeListener {

    private TextView tvMobile, tvSendCode;
    private EditText etCode, etNewPassword, etSurePassword;
    protected String mPhoneNumber;
    private Button btnFinish;
    /**
     * Created only in readSeconds, so it stays null until a code has been requested; onDestroy
     * checks for that.
     */
    private TimeCount time;


    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_modify_pass);
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvMobile = findViewById(R.id.tv_modify_phone);
        // The number is read once when the views are built. Both the masked label and every later
        // sendCode call use this same value.
        mPhoneNumber = MyLocalUserRepository.getInstance().loadUserInfo().getMobile();
        tvMobile.setText(CommonUtil.phoneMask(mPhoneNumber));

        etCode = findViewById(R.id.et_modify_code);
        etNewPassword = findViewById(R.id.et_modify_new_password);
        etSurePassword = findViewById(R.id.et_modify_sure_password);

        btnFinish = findViewById(R.id.btn_finish);
        // The finish button and the send label share one interval listener, which tells them apart
        // by view id.
        btnFinish.setOnClickListener(mOnIntervalClickListener);
        tvSendCode = findViewById(R.id.tv_send_code);
        tvSendCode.setOnClickListener(mOnIntervalClickListener);

        ViewUtils.setInputType(etCode, 1, 6);

        // The three watchers differ only in the field they watch. Each one re-checks the button
        // state on every keystroke, so pasting or deleting text updates the button immediately.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ViewUtils.setInputType(etNewPassword, 3, 16);

        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ViewUtils.setInputType(etSurePassword, 3, 16);

        etSurePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onLoadData() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_modify_password;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void backPage() {

        // Part of the view contract. It finishes the host activity first, then asks the
        // application to go to the login flow, so the user must sign in again with the new
        // password.
        getActivity().finish();
        BaseApp.getInstance().exitToLogin();
    }

    @Override
    public void readSeconds() {
        // Each call starts a fresh TimeCount with this fragment as its listener. The timer's
        // callbacks arrive in tick and complete.
        time = new TimeCount(this, 60000, 1000);
        time.start();
    }

    @Override
    public void complete() {
        // Restores the original label and makes it tappable again, which undoes the disabling that
        // tick applies.
        tvSendCode.setText(getString(R.string.send_code));
        tvSendCode.setClickable(true);
        tvSendCode.setEnabled(true);
    }

    @Override
    public void tick(long millisUntilFinished) {
        // Disabled on every tick, so the label cannot be tapped again while the countdown runs.
        tvSendCode.setClickable(false);
        tvSendCode.setEnabled(false);

        // Integer division turns the remaining milliseconds into whole seconds. For example, 59400
        // becomes "(59s)".
        String content = String.format("获取 (%ds)", millisUntilFinished / 1000);

        tvSendCode.setText(content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that tick and complete cannot touch this fragment's views after
        // it is destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    private OnIntervalClickListener mOnIntervalClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View v) {
            if (v.getId() == R.id.tv_send_code) {
                getPresenter().sendCode(mPhoneNumber);
            } else if (v.getId() == R.id.btn_finish) {
                if (checkPassword()) {
                    // Only the new password is sent, as an MD5 hex digest. The confirmation field
                    // is only compared locally in checkPassword and never leaves the device.
                    getPresenter().modifyPassword(Md5Utils.getMD5(etNewPassword.getText().toString()), etCode.getText().toString());
                }
            }
        }
    };

    /**
     * Enables finish only when the code has at least one character and both password fields have
     * at least 8. For example, code "123" with a 7-character new password leaves the button
     * disabled. If any field reference is missing, the button is disabled too.
     */
    private void showBntStatus() {
        if (etCode != null && etNewPassword != null && etSurePassword != null) {
            if (etCode.getText().length() > 0 && etNewPassword.getText().length() >= 8
                    && etSurePassword.getText().length() >= 8) {
                btnFinish.setEnabled(true);
            } else {
                btnFinish.setEnabled(false);
            }
        } else {
            btnFinish.setEnabled(false);
        }
    }

    /**
     * The format check runs first, so an invalid password shows the format toast even when the two
     * fields also differ. The mismatch toast appears only for a well-formed password whose
     * confirmation does not match.
     */
    private boolean checkPassword() {

        if (CommonUtil.checkPassword(etNewPassword.getText().toString())) {
            if (TextUtils.equals(etNewPassword.getText().toString(), etSurePassword.getText().toString())) {
                return true;
            } else {
                TipHelper.showToast(getString(R.string.toast_new_password_equ_sure_password));
                return false;
            }
        } else {
            TipHelper.showToast(getString(R.string.tips_input_pass_word));
            return false;
        }
    }
}
