/*
 * Opens the school notice screen by giving the base activity a new SchoolNoticeFragment to host.
 */
package com.obvetec.sdk.im.module.notice.ui;

import androidx.fragment.app.Fragment;

import com.obvetec.sdk.base.mvp.BaseFragmentActivity;

/**
 * <pre>
 *     desc   : 校园通知
 * </pre>
 */
public class SchoolNoticeActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SchoolNoticeFragment();
    }
}
