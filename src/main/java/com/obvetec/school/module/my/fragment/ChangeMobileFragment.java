/*
 * First step of changing the mobile number: it shows the stored number masked, sends a code to
 * that stored number, and checks a typed code. The presenter calls readSeconds after sending,
 * which starts a 60-second countdown that relabels and disables the send button. On a correct code
 * the presenter calls nextPage, which opens BindMobileFragment in a new activity and finishes this
 * one. The confirm button tracks whether any code has been typed.
 */
package com.obvetec.school.module.my.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.base.other.TimeCount;
import com.obvetec.school.base.utils.CommonUtil;
import com.obvetec.school.module.my.contract.ChangeMobileContract;
import com.obvetec.school.module.my.presenter.ChangeMobilePresenter;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;

public class ChangeMobileFragment extends BaseTitleBarFragment<ChangeMobilePresenter> implements ChangeMobileContract.MvpView, TimeCount.OnTimeListener {
    private TextView tvChangePhone;
    private TextView tvSure;
    private TextView tvSendCode;
    /**
     * Loaded from the local user repository in initViews; the code is sent here, never to a number
     * the user types.
     */
    protected String mPhoneNumber;
    private EditText etCode;

    private TimeCount mTimeCount;

    @Override
    protected void initViews() {
        mPhoneNumber = MyLocalUserRepository.getInstance().loadUserInfo().getMobile();
        tvChangePhone = (TextView) findViewById(R.id.tv_change_phone);
        // Only the masked form is displayed, while mPhoneNumber keeps the full number for
        // sendCode.
        tvChangePhone.setText(CommonUtil.phoneMask(mPhoneNumber));

        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        tvSendCode.setOnClickListener(mOnIntervalClickListener);

        tvSure = (TextView) findViewById(R.id.btn_sure);
        tvSure.setOnClickListener(mOnIntervalClickListener);
        etCode = (EditText) findViewById(R.id.et_change_account_code);
        // Only the code field is editable; the number is fixed from the stored user.
        ViewUtils.setInputType(etCode, 1, 6);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button's state changes only on edits, so before any typing it keeps
                // whatever state the layout gives it.
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_change_mobile;
    }

    @Override
    protected void afterViewCreated(View fragmentRootView, Bundle savedInstanceState) {

    }


    @Override
    public void onLoadData() {

    }


    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_change_mobile);
    }


    @Override
    public void complete() {
        // Unlike BindMobileFragment, this re-enables sending unconditionally, because the target
        // number is fixed and needs no revalidation.
        tvSendCode.setText(getString(R.string.send_code));
        tvSendCode.setClickable(true);
        tvSendCode.setEnabled(true);
    }

    private void showBntStatus() {
        if (etCode == null ) {
            tvSure.setEnabled(false);
            return;
        }

        // Any non-empty code enables confirm; the length is left for the presenter to judge.
        if (etCode.getText().length() > 0 ) {
            tvSure.setEnabled(true);
        } else {
            tvSure.setEnabled(false);
        }
    }
    private OnIntervalClickListener mOnIntervalClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View v) {
            if (v.getId() == R.id.btn_sure) {
                getPresenter().checkCode(etCode.getText().toString());
            } else if (v.getId() == R.id.tv_send_code) {
                // The stored number is sent, so the code goes to the mobile currently on the
                // account.
                getPresenter().sendCode(mPhoneNumber);
            }
        }
    };
    @Override
    public void tick(long millisUntilFinished) {
        tvSendCode.setEnabled(false);
        // Integer division truncates: 30 500 ms left shows "获取 (30s)".
        tvSendCode.setText(String.format("获取 (%ds)", (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void readSeconds() {
        // Counts down 60 000 ms in 1 000 ms steps; a second call replaces the reference to the
        // timer.
        mTimeCount = new TimeCount(ChangeMobileFragment.this, 1000 * 60, 1000);
        mTimeCount.start();
    }

    @Override
    public void backPage() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimeCount != null) {
            // Cancelling stops ticks from reaching destroyed views when the user leaves
            // mid-countdown.
            mTimeCount.cancel();
        }
    }

    @Override
    public void nextPage(String code) {
        // Opens the binding step and then finishes this activity, so pressing back from the
        // binding page does not return to code checking.
        CommonFragmentActivity.startFragment(getActivity(), BindMobileFragment.class, null, false);
        getActivity().finish();
    }
}
