/*
 * Builds the settings screen: it wires each menu row and the logout button to one click handler,
 * and shows the installed app version on the About row. onClick dispatches on the view id. It
 * opens the password change, mobile change, account removal or system permission screens in
 * CommonFragmentActivity, or the bundled privacy policy page in a web fragment. Logout goes
 * through a confirmation dialog held in mCustomerDialog, which keeps a second dialog from opening
 * while one is on screen. Only the confirm button triggers the app-wide return to login.
 */
package com.obvetec.school.module.my.fragment;

import com.obvetec.sdk.base.mvp.BasePresenter;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvetec.school.AppConfig;
import com.obvetec.school.BaseApp;
import com.obvetec.school.R;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.user.BaseWebFragment;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;

public class SettingFragment extends BaseTitleBarFragment<BasePresenter> implements View.OnClickListener {


    @Override
    protected String getTitleBarText() {
        return getString(R.string.my_title_setting);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void afterViewCreated(View view, Bundle bundle) {
    }

    @Override
    protected void initViews() {
        super.initViews();

        LinearLayout mLinearSettingModifyPass = findViewById(R.id.ll_setting_modify_pass);
        mLinearSettingModifyPass.setOnClickListener(this);

        LinearLayout mLinearSettingBindPhone = findViewById(R.id.ll_setting_bind_phone);
        mLinearSettingBindPhone.setOnClickListener(this);

        LinearLayout mLinearSettingPrivacy = findViewById(R.id.ll_setting_privacy);
        mLinearSettingPrivacy.setOnClickListener(this);

        LinearLayout mLinearSettingClear = findViewById(R.id.ll_setting_clear);
        mLinearSettingClear.setOnClickListener(this);

        LinearLayout mLinearSettingRemoveAccount = findViewById(R.id.ll_setting_remove_account);
        mLinearSettingRemoveAccount.setOnClickListener(this);

        Button mBtnExit = findViewById(R.id.btn_exit);
        mBtnExit.setOnClickListener(this);

        // The About row gets no click listener; it only displays the version text set below.
        CommonMenuView mCommonMenuViewAbout = findViewById(R.id.linear_setting_about);

        CommonMenuView mLinearSysAuthManager = findViewById(R.id.linear_sys_auth_manager);
        mLinearSysAuthManager.setOnClickListener(SettingFragment.this);

        // Release, pre and test builds show "V" followed by versionName, and every other build
        // adds "_dev" after it.
        try {
            if (AppConfig.isRelease()) {
                mCommonMenuViewAbout.setRightText(String.format("V%s", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
            } else if (AppConfig.isPre()) {
                mCommonMenuViewAbout.setRightText(String.format("V%s", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
            } else if (AppConfig.isTest()) {
                mCommonMenuViewAbout.setRightText(String.format("V%s", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
            } else {
                mCommonMenuViewAbout.setRightText(String.format("V%s_dev", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
            }
        } catch (Exception e) {
            // If the package lookup or anything else in the block throws, the stack trace is
            // printed and the version text is not set.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Each branch matches one id registered in initViews; a view with any other id does
        // nothing here.
        if (view.getId() == R.id.ll_setting_modify_pass) {
            CommonFragmentActivity.startFragment(getActivity(), ModifyPasswordFragment.class, null, false);

        } else if (view.getId() == R.id.ll_setting_bind_phone) {
            CommonFragmentActivity.startFragment(getActivity(), ChangeMobileFragment.class, null, false);

        } else if (view.getId() == R.id.ll_setting_privacy) {

            // The policy page is loaded from the app's bundled assets folder, not from a remote
            // address.
            BaseWebFragment.startFragment(getActivity(), "file:///android_asset/PrivacyPolicy.html", getString(R.string.sdk_title_privacy));

        } else if (view.getId() == R.id.ll_setting_clear) {


        } else if (view.getId() == R.id.ll_setting_remove_account) {
            CommonFragmentActivity.startFragment(getActivity(), RemoveAccountFragment.class, null, false);
        } else if (view.getId() == R.id.btn_exit) {
            showExitDialog(getActivity());
        }else if(view.getId() ==R.id.linear_sys_auth_manager){
            CommonFragmentActivity.startFragment(getActivity(), SysAuthManagerFragment.class, null, false);
        }
    }

    /**
     * Non-null while a logout dialog exists; both buttons set it back to null so a later tap on
     * logout can build a new one.
     */
    CustomerDialog mCustomerDialog;

    private void showExitDialog(Activity activity) {
        // Ignores repeated taps while a dialog already exists, so dialogs don't stack.
        if (mCustomerDialog != null) return;
        mCustomerDialog = new CustomerDialog(getActivity());
        // Not cancelable, so the user closes it with the two buttons, and those are the handlers
        // that clear mCustomerDialog.
        mCustomerDialog.setCancelable(false);
        mCustomerDialog.setTitle("提示");
        mCustomerDialog.setMessage("您确定退出登录吗?");
        mCustomerDialog.setPositiveButton("确定", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Hands logout to the application object, which returns the user to the login
                // screen.
                BaseApp.getInstance().exitToLogin();
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                mCustomerDialog = null;
            }
        });
        mCustomerDialog.show();
    }

}
