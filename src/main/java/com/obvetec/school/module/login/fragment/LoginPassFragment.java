/*
 * Shows the account-and-password login form and a link to password recovery. Watchers on both
 * fields enable the login button once a password is typed, and the account may be empty. A login
 * click first needs the host LoginActivity's agreement check; without it, the host's privacy
 * confirmation dialog opens. Otherwise the account and an MD5 digest of the password go to
 * LoginPassPresenter, which calls goMain on success.
 */
package com.obvetec.school.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.base.utils.Md5Utils;
import com.obvetec.school.common.Constants;
import com.obvetec.school.module.login.activity.ForgetPasswordActivity;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.login.contract.LoginPasswordContract;
import com.obvetec.school.module.login.presenter.LoginPassPresenter;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.fragment.BaseFragment;
import com.obvetec.sdk.base.utils.ViewUtils;

/**
 * 密码登录
 */
public class LoginPassFragment extends BaseFragment<LoginPassPresenter> implements LoginPasswordContract.MvpView {


    private EditText etMobile;
    private EditText etPassword;
    private TextView tvForgetPassword;
    private Button btnLogin;

    protected LoginActivity mHostActivity;//宿主Activity

    @Override
    public int getContentViewId() {
        return R.layout.fragment_pass_login;
    }

    @Override
    protected void afterViewCreated(View rootView, Bundle savedInstanceState) {

        etMobile = (EditText) rootView.findViewById(R.id.et_mobile);
        // Unlike the code form, no phone-format check is applied to this field anywhere here.
        ViewUtils.setInputType(etMobile, 2, 20);
        etMobile.addTextChangedListener(new TextWatcher() {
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

        etPassword = (EditText) rootView.findViewById(R.id.et_password);
        ViewUtils.setInputType(etPassword,3,16);//最多可输入16个字符
        etPassword.addTextChangedListener(new TextWatcher() {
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

        // Bound after the watchers are added but before the setText calls below, which fire them
        // and reach showBntStatus, which uses btnLogin.
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(mOnIntervalClickListener);

        tvForgetPassword = (TextView) rootView.findViewById(R.id.tv_forget_password);
        tvForgetPassword.setOnClickListener(mOnIntervalClickListener);

        //上一次登录账号
        String account = MMKVUtils.instance().getStringValue(Constants.SP_LOGIN_ACCOUNT);
        // The saved account is prefilled without the mobile check the code form applies.
        etMobile.setText(account);
        etPassword.setText("");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginActivity) {
            mHostActivity = (LoginActivity) context;
        }
    }

    @Override
    protected void doClickAction(View v) {
        super.doClickAction(v);
        if (v.getId() == R.id.tv_forget_password) {
            //忘记密码
            goForgetActivity();
        } else if (v.getId() == R.id.btn_login) {
            //登录
            if (!mHostActivity.isCheckedAgreement()) {
                // Unlike the code form's toast, this path opens the host's privacy dialog and
                // stops, so login has to be clicked again.
                mHostActivity.showPrivacyConfirmDialog();
                return;
            }
            // Only the MD5 digest of the password leaves this form, and the presenter sends it as
            // given.
            getPresenter().login(etMobile.getText().toString(), Md5Utils.md5String(etPassword.getText().toString()));
        }
    }

    private void showBntStatus() {
        // Only the password matters: an empty account with the password "a" still enables login.
        if (etPassword == null || etMobile == null || etPassword.getText().length() <= 0) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

    /**
     * 跳转忘记密码
     */
    private void goForgetActivity() {
        ForgetPasswordActivity.redirectTo(getActivity());
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    /**
     * 跳转主页
     */
    @Override
    public void goMain() {
        // Same post-login steps as the code form.
        MMKVUtils.instance().putBooleanValue(Constants.FIRST_LOGIN_TIP, true);
        MainActivity.redirectTo(getActivity());
    }

}
