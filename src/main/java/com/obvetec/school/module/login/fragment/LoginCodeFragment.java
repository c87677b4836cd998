/*
 * Shows the phone-and-code login form and keeps the login and send-code buttons enabled only when
 * the inputs allow it. Text watchers on both fields recompute the button states. Clicks validate
 * the phone and hand off to LoginCodePresenter, which calls readSeconds after a code is sent and
 * goMain after a successful login. readSeconds starts a TimeCount whose tick and complete
 * callbacks drive the send-code button label, and onDestroy cancels it. The host LoginActivity
 * supplies the agreement check used before login.
 */
package com.obvetec.school.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.base.other.TimeCount;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.login.contract.LoginCodeContract;
import com.obvetec.school.module.login.presenter.LoginCodePresenter;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.fragment.BaseFragment;
import com.obvetec.sdk.base.utils.TelephoneUtils;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.utils.TipHelper;

/**
 * 验证码登录
 */
public class LoginCodeFragment extends BaseFragment<LoginCodePresenter> implements LoginCodeContract.MvpView, TimeCount.OnTimeListener {

    private EditText etMobile;
    private EditText etCode;
    private Button btnCode;
    private Button btnLogin;

    /**
     * Created only in readSeconds and released in onDestroy; null means no code has been requested
     * yet, which updateCodeBtn treats as no countdown.
     */
    private TimeCount mTimeCount;
    /**
     * Set in onAttach only when the host is a LoginActivity; the login click reads it without a
     * null check, so this fragment needs that host.
     */
    protected LoginActivity mHostActivity;//宿主Activity

    @Override
    public int getContentViewId() {
        return R.layout.fragment_code_login;
    }

    @Override
    protected void afterViewCreated(View rootView, Bundle savedInstanceState) {
        //获取验证码
        btnCode = (Button) rootView.findViewById(R.id.btn_send_code);
        btnCode.setOnClickListener(mOnIntervalClickListener);
        //登录
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(mOnIntervalClickListener);

        etMobile = (EditText) rootView.findViewById(R.id.et_mobile);
        // The 11 matches the exact mobile length that showBntStatus requires before it enables
        // login.
        ViewUtils.setInputType(etMobile,1,11);
        // Phone edits affect both buttons: login needs 11 characters, and send-code needs a valid
        // number with no countdown running.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showBntStatus();
                updateCodeBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        ViewUtils.setInputType(etCode,1,6);
        // Code edits only affect the login button, since the send-code state depends on the phone
        // alone.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //上一次登录账号
        String account = MMKVUtils.instance().getStringValue(Constants.SP_LOGIN_ACCOUNT);
        // The saved account is read from the same key the password form uses and may not be a
        // phone number, so it is prefilled here only when it passes the mobile check.
        if (TelephoneUtils.isMobilePhoneNum(account)) {
            etMobile.setText(account);
        }
        // setText fires the watchers, which update both buttons; that is why the buttons are
        // looked up before the fields are filled.
        etCode.setText("");
    }

    @Override
    protected void doClickAction(View v) {
        super.doClickAction(v);
        if (v.getId() == R.id.btn_send_code) {
            //发送验证码

            if (TextUtils.isEmpty(etMobile.getText())) {
                TipHelper.showToast("请输入手机号");
                return;
            }
            if (!TelephoneUtils.isMobilePhoneNum(etMobile.getText().toString())) {
                TipHelper.showToast("请输入正确的手机号");
                return;
            }
            // On success the presenter calls readSeconds, which starts the countdown that relabels
            // this button.
            getPresenter().sendCode(etMobile.getText().toString());
        } else if (v.getId() == R.id.btn_login) {
            //登录
            if (!mHostActivity.isCheckedAgreement()) {
                TipHelper.showToast("请先勾选同意用户协议和隐私策略");
                return;
            }
            // Only the phone format is rechecked here; an empty code is already kept out by
            // showBntStatus, which disables the login button.
            String account = etMobile.getText().toString();
            if (!TelephoneUtils.isMobilePhoneNum(account)) {
                TipHelper.showToast("请输入正确的手机号");
                return;
            }
            getPresenter().login(account, etCode.getText().toString());
        }
    }

    private void showBntStatus() {
        // Example: a mobile of 11 characters and a code of "1" enables login, while 10 characters
        // or an empty code disables it. The null checks cover watcher calls made before both
        // fields are bound.
        if (etCode == null || etMobile == null || etMobile.getText().length() != 11
                || etCode.getText().length() <= 0) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

    /**
     * 获取验证码
     */
    protected void updateCodeBtn() {
        // The button is disabled for an empty or invalid phone and during a countdown; only the
        // enabling branch restores its label, which tick overwrites each second.
        if (TextUtils.isEmpty(etMobile.getText())) {
            btnCode.setEnabled(false);
            return;
        }
        if (!TelephoneUtils.isMobilePhoneNum(etMobile.getText().toString())) {
            btnCode.setEnabled(false);
            return;
        }
        if (mTimeCount != null && mTimeCount.isCountDown()) {
            btnCode.setEnabled(false);
        } else {
            btnCode.setText("获取验证码");
            btnCode.setEnabled(true);
        }
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginActivity) {
            mHostActivity = (LoginActivity) context;
        }
    }

    /**
     * 开始读秒
     */
    @Override
    public void readSeconds() {
        // Each successful send replaces the timer; tick gets the remaining milliseconds and
        // complete runs at the end, and both write to btnCode.
        mTimeCount = new TimeCount(LoginCodeFragment.this, 60000, 1000);
        mTimeCount.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled and cleared here because the timer callbacks write to btnCode, which belongs
        // to this fragment's views.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    /**
     * 跳转主页
     */
    @Override
    public void goMain() {
        // Stores FIRST_LOGIN_TIP as true before opening the main screen; the password form does
        // the same.
        MMKVUtils.instance().putBooleanValue(Constants.FIRST_LOGIN_TIP, true);
        MainActivity.redirectTo(getActivity());
    }

    @Override
    public void complete() {
        // After the countdown, the phone is re-evaluated so the button re-enables only for a
        // number that is still valid.
        updateCodeBtn();
    }

    @Override
    public void tick(long millisUntilFinished) {
        btnCode.setEnabled(false);
        // Integer division floors the value: 59800 ms remaining shows as 59s.
        btnCode.setText(String.format("获取 (%ds)", millisUntilFinished / 1000));
    }
}
