/*
 * Shows a rating dialog for a homework item and sends the chosen level and text to the homework
 * service. showHomeworkRateDialog creates the dialog and keeps it in mHomeworkRateDialog. When the
 * user rates, the dialog is closed and doEvaluateHomework posts the rating for the job id supplied
 * by the view. Success shows a toast and leaves the page; failure shows a toast and stays.
 */
package com.obvetec.school.module.work_study.presenter

import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.obvetec.school.http.repository.OnSimpleTaskListener
import com.obvetec.school.http.service.ServiceFactory
import com.obvetec.school.module.work_study.contract.HomeworkEvaluateInfoContract
import com.obvetec.school.module.work_study.widget.dialog.HomeworkRateDialog
import com.obvetec.sdk.base.mvp.BasePresenter
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory
import com.obvetec.sdk.base.utils.LogUtils
import com.obvetec.sdk.base.widget.utils.TipHelper

class HomeworkEvaluateInfoPresenter : BasePresenter<HomeworkEvaluateInfoContract.MvpView>(), HomeworkEvaluateInfoContract.Presenter {


    companion object {
        private const val SUB_TAG = "HomeworkEvaluateInfoPresenter"
    }

    override fun showHomeworkRateDialog(supportFragmentManager: FragmentManager) {
        // Closing any earlier dialog first means at most one dialog is tracked, so the field never
        // points at a stale instance.
        dismissHomeworkRateDialog()
        val dialog = HomeworkRateDialog()
        dialog.setHomeworkRateListener(object : HomeworkRateDialog.HomeworkRateListener {
            override fun doRate(level: Int, rateContent: String) {
                dismissHomeworkRateDialog()
                LogUtils.d(SUB_TAG, "level = $level, rateContent = $rateContent")
                doEvaluateHomework(level, rateContent)
            }
        })
        // Because it is not cancelable, a back press or an outside tap does not close it; it
        // closes through a rating or dismissHomeworkRateDialog.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, SUB_TAG)
        this.mHomeworkRateDialog = dialog
    }

    override fun dismissHomeworkRateDialog() {
        // dismiss runs only when the fragment's dialog exists and is showing, while the field is
        // cleared either way.
        mHomeworkRateDialog?.dialog?.let {
            if (it.isShowing) {
                LogUtils.d(SUB_TAG, "dismissHomeworkRateDialog == mHomeworkRateDialog dismiss ")
                mHomeworkRateDialog!!.dismiss()
            }
        }
        mHomeworkRateDialog = null
    }

    private var mHomeworkRateDialog: HomeworkRateDialog? = null

    private fun doEvaluateHomework(level: Int, rateContent: String) {
        mRootView.showLoading()
        val jobId = mRootView.getJobId()
        val homeWorkService = ServiceFactory.getInstance().homeWorkService
        ControllerTaskFactory.single(mvpView, homeWorkService.evaluateHomework(jobId, level, rateContent)).execute(object : OnSimpleTaskListener<Any, Throwable>() {
            override fun onNext(value: Any) {
                LogUtils.d(SUB_TAG, "doEvaluateHomework ==> value = ${Gson().toJson(value)}")
                TipHelper.showToast("评价成功")
                mRootView.backPage()
            }

            override fun onError(exception: Throwable) {
                super.onError(exception)
                mRootView.hideLoading()
                TipHelper.showToast("评价失败")
            }

            // On success, loading is hidden here rather than in onNext, while onError hides it
            // itself.
            override fun onComplete() {
                super.onComplete()
                mRootView.hideLoading()
            }
        })
    }
}
