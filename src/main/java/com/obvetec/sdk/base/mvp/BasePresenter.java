/*
 * Base presenter that keeps a reference to its view. onStart stores the view and, when the view is
 * a LifecycleOwner, registers this presenter as a lifecycle observer so subclasses can react in
 * onStateChanged.
 */
package com.obvetec.sdk.base.mvp;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 *
 * MVP 基类
 */

public class BasePresenter<V extends IMvpView> implements IPresenter<V> , LifecycleEventObserver {

    protected final String TAG = this.getClass().getSimpleName();

    public BasePresenter() {
    }

    /**
     * Only stores the view; the lifecycle observer is registered only in onStart.
     */
    public BasePresenter(V mRootView) {
        this.mRootView = mRootView;
    }


    protected V mRootView;


    @Override
    public void onDestroy() {

    }



    @Override
    public void onStart(V mRootView) {
        this.mRootView = mRootView;
        if (mRootView != null && mRootView instanceof LifecycleOwner) {
            mRootView.getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
    }

    public V getMvpView() {
        return mRootView;
    }


}
