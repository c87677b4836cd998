/*
 * Hosts the friend-application list in a single-fragment activity with a translucent status bar
 * and the dark status-bar flag set; it reads no extras and does no setup of its own.
 */
package com.obvetec.sdk.im.module.contact.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvetec.sdk.base.mvp.BaseFragmentActivity;
import com.obvetec.sdk.im.module.contact.ui.fragment.ApplyFriendListFragment;

/**
 * 用途:新的朋友申请列表容器
 */
public class ApplyFriendListActivity extends BaseFragmentActivity {

    public ApplyFriendListActivity() {
    }

    @Override
    protected Fragment createFragment() {
        return new ApplyFriendListFragment();
    }

    //沉浸式状态栏配置
    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    /**
     * Left empty because all loading is done by the hosted fragment.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
