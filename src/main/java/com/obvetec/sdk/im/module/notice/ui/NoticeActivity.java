/*
 * Opens the notice list screen by giving the base activity a new NoticeFragment to host.
 */
package com.obvetec.sdk.im.module.notice.ui;

import androidx.fragment.app.Fragment;

import com.obvetec.sdk.base.mvp.BaseFragmentActivity;

/**
 * <pre>
 *     desc   : 通知界面
 * </pre>
 */
public class NoticeActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new NoticeFragment();
    }
}
