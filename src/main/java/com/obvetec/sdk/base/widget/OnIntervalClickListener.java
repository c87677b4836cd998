/*
 * Throttles clicks: onClick is final and forwards to doClick only after 500 ms since the last
 * forwarded click.
 */
package com.obvetec.sdk.base.widget;

import android.view.View;

/**
 * 点击过快监听事件
 */

public abstract class OnIntervalClickListener implements View.OnClickListener {
    protected long mLastClickTime;

    @Override
    public final void onClick(View view) {
        if(System.currentTimeMillis() - mLastClickTime < 500) {
            return;
        }
        // Only accepted clicks restart the window.
        mLastClickTime = System.currentTimeMillis();
        doClick(view);
    }

    public abstract void doClick(View view);
}
