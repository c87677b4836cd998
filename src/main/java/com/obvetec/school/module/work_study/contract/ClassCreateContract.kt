/*
 * Pairs the presenter's grade-list and class-creation requests with view callbacks that receive a
 * possibly null result plus a success flag.
 */
package com.obvetec.school.module.work_study.contract

import com.obvetec.school.module.work_study.entity.model.ClassCreateCommandModel
import com.obvetec.school.module.work_study.entity.model.GradeListModel
import com.obvetec.sdk.base.mvp.IMvpView

interface ClassCreateContract {

    interface Presenter {
        fun doRequestGradeList()
        fun doRequestClassCreate(gradeId: Int, className: String)
    }

    interface MvpView: IMvpView {
        fun onResponseGradeList(gradeInfoList: List<GradeListModel>?, isSuccess: Boolean)
        fun onResponseClassCreate(classCreateCommand: ClassCreateCommandModel?, isSuccess: Boolean)
    }
}
