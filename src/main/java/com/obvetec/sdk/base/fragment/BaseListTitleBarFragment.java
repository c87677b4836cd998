/*
 * A list fragment that shows the title bar, which BaseListFragment hides.
 */
package com.obvetec.sdk.base.fragment;

import com.obvetec.sdk.base.mvp.BasePresenter;

public abstract class BaseListTitleBarFragment<T, P extends BasePresenter> extends BaseListFragment<T, P> {


    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
