/*
 * Sends class-creation and grade-list requests through the homework service and reports each
 * result back to the view. Each request is wrapped by ControllerTaskFactory.single with the view.
 * The listener forwards either the response with true or null with false, so the view decides what
 * to show from the flag.
 */
package com.obvetec.school.module.work_study.presenter

import com.obvetec.school.http.repository.OnSimpleTaskListener
import com.obvetec.school.http.service.ServiceFactory
import com.obvetec.school.module.work_study.contract.ClassCreateContract
import com.obvetec.school.module.work_study.entity.model.ClassCreateCommandModel
import com.obvetec.school.module.work_study.entity.model.GradeListModel
import com.obvetec.sdk.base.mvp.BasePresenter
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory
import com.obvetec.sdk.base.widget.utils.TipHelper

class ClassCreatePresenter : BasePresenter<ClassCreateContract.MvpView>(), ClassCreateContract.Presenter {


    override fun doRequestClassCreate(gradeId: Int, className: String) {
        // The progress dialog opened here is closed in both onNext and onError, so a finished
        // request leaves none behind.
        TipHelper.showProgressDialog("创建中", false)

        val service = ServiceFactory.getInstance().homeWorkService
        ControllerTaskFactory.single(mvpView, service.createClass(gradeId, className)).execute(object : OnSimpleTaskListener<ClassCreateCommandModel, Throwable>() {

            override fun onNext(o: ClassCreateCommandModel) {
                TipHelper.dismissProgressDialog()
                mRootView.onResponseClassCreate(o, true)
            }

            override fun onError(exception: Throwable) {
                // The base error handling runs before the view is told of the failure, which it
                // receives as a null model and false.
                super.onError(exception)
                TipHelper.dismissProgressDialog()
                mRootView.onResponseClassCreate(null, false)
            }
        })
    }

    /**
     * No progress dialog is used here; the view gets the grades as a list with true, or null with
     * false on error.
     */
    override fun doRequestGradeList() {
        val service = ServiceFactory.getInstance().getHomeWorkService()
        ControllerTaskFactory.single(mvpView, service.getGradeList()).execute(object : OnSimpleTaskListener<List<GradeListModel>, Throwable>() {
            override fun onNext(o: List<GradeListModel>) {
                mRootView.onResponseGradeList(o, true)
            }

            override fun onError(exception: Throwable) {
                super.onError(exception)
                mRootView.onResponseGradeList(null, false)
            }
        })
    }

}
