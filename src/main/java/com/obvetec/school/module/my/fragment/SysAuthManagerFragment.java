/*
 * Shows a titled screen with a single tappable text that sends the user to the system settings to
 * manage the app's permissions; it loads no data and keeps no state.
 */
package com.obvetec.school.module.my.fragment;

import android.os.Bundle;
import android.view.View;

import com.obvetec.school.R;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.utils.PermissionManagement;

public class SysAuthManagerFragment extends BaseTitleBarFragment {

    @Override
    protected void initViews() {
        // The text is looked up in mCacheView from the base class, so it must already hold the
        // inflated fragment_sys_auth_manager layout when initViews runs.
        mCacheView.findViewById(R.id.tv_setting_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionManagement.goToSetting(getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void afterViewCreated(View view, Bundle bundle) {
    }

    @Override
    public void onLoadData() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_sys_auth_manager;
    }

    @Override
    protected String getTitleBarText() {
        return "系统权限管理";
    }
}
