package com.obvetec.school.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.base.other.TimeCount;
import com.obvetec.school.base.utils.CommonUtil;
import com.obvetec.school.base.utils.Md5Utils;
import com.obvetec.school.module.login.contract.ForgetPasswordContract;
import com.obvetec.school.module.login.presenter.ForgetPasswordPresenter;
import com.obvetec.sdk.base.mvp.BaseMvpActivity;
import com.obvetec.sdk.base.utils.TelephoneUtils;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class ForgetPasswordActivity extends BaseMvpActivity<ForgetPasswordPresenter> implements ForgetPasswordContract.MvpView, TimeCount.OnTimeListener {

    private EditText etPhone;
    private EditText etCode;
    private EditText etNewPassword;
    private EditText etAgainPassword;
    private Button btnSure;
    private TextView tvSendCode;
    private TimeCount mTimeCount;

    public static void redirectTo(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleBarText() {
        return getString(R.string.title_forget_password);
    }

    @Override
    protected void initViews() {
        super.initViews();
        etPhone = findViewById(R.id.et_forget_phone);
        etCode = findViewById(R.id.et_forget_code);
        etCode.setOnClickListener(onIntervalClickListener);
        etNewPassword = findViewById(R.id.et_forget_new_password);
        etAgainPassword = findViewById(R.id.et_forget_again_password);
        btnSure = findViewById(R.id.btn_forget_sure);
        btnSure.setOnClickListener(onIntervalClickListener);
        tvSendCode = findViewById(R.id.tv_forget_send_code);
        tvSendCode.setOnClickListener(onIntervalClickListener);

        ViewUtils.setInputType(etPhone, 1, 11);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCodeBtn();
                showBntStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ViewUtils.setInputType(etCode, 1, 6);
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
        ViewUtils.setInputType(etNewPassword, 3, 16);
        etNewPassword.addTextChangedListener(new TextWatcher() {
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
        ViewUtils.setInputType(etAgainPassword, 3, 16);
        etAgainPassword.addTextChangedListener(new TextWatcher() {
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
    }

    protected OnIntervalClickListener onIntervalClickListener = new OnIntervalClickListener() {
        @Override
        public void doClick(View v) {
            if (v.getId() == R.id.tv_forget_send_code) {
                getPresenter().sendCode(etPhone.getText().toString());
            } else if (v.getId() == R.id.btn_forget_sure) {
                if (checkPassword()) {
                    getPresenter().modifyPassword(etPhone.getText().toString(), etCode.getText().toString(), Md5Utils.md5String(etNewPassword.getText().toString()));
                }
            }
        }
    };


    @Override
    protected int getContentViewId() {
        return R.layout.activity_forget_password;
    }

    @Override
    public void backPage() {
        finish();
    }

    @Override
    public void readSeconds() {
        mTimeCount = new TimeCount(this, 1000 * 60, 1000);
        mTimeCount.start();
    }

    protected void updateCodeBtn() {
        if (TextUtils.isEmpty(etPhone.getText())) {
            tvSendCode.setEnabled(false);
            return;
        }
        if (!TelephoneUtils.isMobilePhoneNum(etPhone.getText().toString())) {
            tvSendCode.setEnabled(false);
            return;
        }
        if (mTimeCount == null || !mTimeCount.isCountDown()) {
            tvSendCode.setText("获取验证码");
            tvSendCode.setClickable(true);
            tvSendCode.setEnabled(true);
        } else {
            tvSendCode.setEnabled(false);
        }
    }

    private void showBntStatus() {
        if (etCode != null && etPhone != null && etNewPassword != null && etAgainPassword != null) {
            if (etPhone.getText().length() == 11 &&
                    etCode.getText().length() > 0 &&
                    etNewPassword.getText().length() >= 8 && etAgainPassword.getText().length() >= 8) {
                btnSure.setEnabled(true);
                return;
            }
        }

        btnSure.setEnabled(false);
    }

    private boolean checkPassword() {
        if (!CommonUtil.checkPassword(etNewPassword.getText().toString()) ||
                etNewPassword.getText().length() < 8) {
            TipHelper.showToast(getString(R.string.tips_input_pass_word));
            return false;
        }

        if (!CommonUtil.checkPassword(etAgainPassword.getText().toString()) ||
                etAgainPassword.getText().length() < 8) {
            TipHelper.showToast(getString(R.string.tips_input_pass_word));
            return false;
        }

        if (!etNewPassword.getText().toString().equals(etAgainPassword.getText().toString())) {
            TipHelper.showToast(getString(R.string.toast_new_password_equ_sure_password));
            return false;
        }
        return true;
    }

    @Override
    public void tick(long millisUntilFinished) {
        tvSendCode.setClickable(false);
        tvSendCode.setEnabled(false);
        tvSendCode.setText(String.format("获取 (%ds)", millisUntilFinished / 1000));
    }

    @Override
    public void complete() {
        updateCodeBtn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }
}
