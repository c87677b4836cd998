package com.obvetec.sdk.base.mvp;

import android.os.Bundle;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.widget.dialog.LoadingDialog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 *
 * pure activity with mvp
 */
public class BaseMvpActivity<P extends BasePresenter> extends BaseTitleBarActivity implements IMvpView {
    /**
     * 统一的加载控件
     */
    protected LoadingDialog mLoadingDialog;

    //    支持Activity动态类型生成Presenter，避免频繁的在Activity定义Presenter
    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The presenter is created after the content view but before initViews and initData, which run
     * after this returns.
     */
    @Override
    protected void createContentView() {
        super.createContentView();
        initPresenter();
    }


    /**
     * A presenter from createPresenter wins. Otherwise the type arguments of the direct superclass
     * are scanned for a class that is a BasePresenter subclass, which is built with
     * its no-arg constructor. An activity whose superclass is not
     * parameterized leaves mPresenter null, and the exception is only printed.
     */
    @SuppressWarnings("unchecked")
    private void initPresenter() {
        mPresenter = createPresenter();
        if (mPresenter == null) {
            try {
                Type type = getClass().getGenericSuperclass();
                Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                if (types != null) {
                    for (int i = 0; i < types.length; ++i) {
                        Class tClass = (Class) types[i];
                        if (BasePresenter.class.isAssignableFrom(tClass)) {
                            mPresenter = (P) tClass.newInstance();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mPresenter != null) {
            mPresenter.onStart(this);
        }
    }

    protected P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    @Override
    protected String getTitleBarText() {

        return null;
    }

    /**
     * The presenter is released after super.onDestroy() and then dropped, so later getPresenter
     * calls return null.
     */
    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
    }

    public void showProgressDialog(int rid, boolean canCancel) {
        showProgressDialog(getString(rid), canCancel);
    }

    /**
     * The dialog field belongs to this activity. Showing a new dialog first dismisses
     * whatever dialog this activity left showing.
     */
    public void showProgressDialog(String text, boolean canCancel) {
        dismissDialog();
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setLoadingTip(text);
        mLoadingDialog.setCancelable(canCancel);
        mLoadingDialog.show();
    }

    /**
     * The field is cleared only when the dialog was showing, or when dismissing throws.
     */
    protected void dismissDialog() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } catch (Exception e) {
            mLoadingDialog = null;
            e.printStackTrace();
        }

    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.sdk_tip_loading, false);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void showProgress() {
        showProgressDialog(R.string.sdk_tip_loading, false);

    }

    @Override
    public void hideProgress() {
        dismissDialog();
    }


    protected P createPresenter() {
        return null;
    }

    @Override
    protected String getRightMenuTitle() {
        return null;
    }
}
