/*
 * The presenter shows and dismisses a rating dialog on a supplied fragment manager; the view
 * provides a job id and can leave the page.
 */
package com.obvetec.school.module.work_study.contract

import androidx.fragment.app.FragmentManager
import com.obvetec.sdk.base.mvp.IMvpView

interface HomeworkEvaluateInfoContract {

    interface Presenter {
        fun showHomeworkRateDialog(supportFragmentManager: FragmentManager)
        fun dismissHomeworkRateDialog()
    }

    interface MvpView: IMvpView {
        fun backPage()
        fun getJobId(): Int
    }
}
