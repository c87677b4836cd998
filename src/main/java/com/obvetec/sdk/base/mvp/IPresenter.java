/*
 * Presenter contract: attached to its view on start, released on destroy.
 */
package com.obvetec.sdk.base.mvp;

public interface IPresenter<V extends IMvpView> {

    void onStart(V mvpView);

    void onDestroy();
}
