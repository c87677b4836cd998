/*
 * Contract for a lifecycle-aware view that a presenter can ask to show or hide loading.
 */
package com.obvetec.sdk.base.mvp;

import androidx.lifecycle.LifecycleOwner;

public interface IMvpView extends LifecycleOwner {

    void showLoading();

    void hideLoading();

    @Deprecated
    void showProgress();

    @Deprecated
    void hideProgress();

}
