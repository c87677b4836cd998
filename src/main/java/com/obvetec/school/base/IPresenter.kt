/*
 * Presenter contract: attach a view of type V, later detach it.
 */
package com.obvetec.school.base

interface IPresenter<V : IBaseView?> {
    fun attachView(mRootView: V)
    fun detachView()
}
