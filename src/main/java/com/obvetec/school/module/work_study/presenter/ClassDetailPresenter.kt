/*
 * Requests a class's details, and asks to dissolve or exit a class, each by class id, passing the
 * results to the view. Every call goes through ControllerTaskFactory.single on the homework
 * service. Success reports true, and failure runs the base error handling before reporting false.
 * Only the detail request calls hideLoading, and no method here calls showLoading.
 */
package com.obvetec.school.module.work_study.presenter

import com.obvetec.school.http.repository.OnSimpleTaskListener
import com.obvetec.school.http.service.ServiceFactory
import com.obvetec.school.module.work_study.contract.ClassDetailContract
import com.obvetec.school.module.work_study.entity.model.ClassDetailModel
import com.obvetec.sdk.base.mvp.BasePresenter
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory

class ClassDetailPresenter : BasePresenter<ClassDetailContract.MvpView>(), ClassDetailContract.Presenter {

    override fun doRequestClassDetail(classId: Int) {
        val service = ServiceFactory.getInstance().getHomeWorkService()
        ControllerTaskFactory.single(mvpView, service.getClassDetail(classId)).execute(object : OnSimpleTaskListener<ClassDetailModel, Throwable>() {
            override fun onNext(o: ClassDetailModel) {
                // Loading is hidden before the model is delivered, on both the success and the
                // failure path.
                mRootView.hideLoading()
                mRootView.onResponseClassDetail(o, true)
            }

            override fun onError(exception: Throwable) {
                super.onError(exception)
                mRootView.hideLoading()
                mRootView.onResponseClassDetail(null, false)
            }
        })
    }

    override fun doRequestDissolveClass(classId: Int) {
        val service = ServiceFactory.getInstance().getHomeWorkService()
        ControllerTaskFactory.single(mvpView, service.dissolveClass(classId)).execute(object : OnSimpleTaskListener<Any, Throwable>() {
            // The response body is typed Any and ignored; only the fact that it arrived matters.
            override fun onNext(o: Any) {
                mRootView.onResponseDissolveClass(true)
            }

            override fun onError(exception: Throwable) {
                super.onError(exception)
                mRootView.onResponseDissolveClass(false)
            }
        })
    }

    override fun doRequestExitClass(classId: Int) {
        val service = ServiceFactory.getInstance().getHomeWorkService()
        ControllerTaskFactory.single(mvpView, service.exitClass(classId)).execute(object : OnSimpleTaskListener<Any, Throwable>() {
            // As with dissolving, success is signalled by the flag alone, with no payload.
            override fun onNext(o: Any) {
                mRootView.onResponseExitClass(true)
            }

            override fun onError(exception: Throwable) {
                super.onError(exception)
                mRootView.onResponseExitClass(false)
            }
        })
    }
}
