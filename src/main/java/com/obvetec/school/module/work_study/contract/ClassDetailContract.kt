/*
 * Each presenter request takes a class id and has a matching view callback; only the detail
 * callback carries data, while dissolve and exit report just a success flag.
 */
package com.obvetec.school.module.work_study.contract

import com.obvetec.school.module.work_study.entity.model.ClassDetailModel
import com.obvetec.sdk.base.mvp.IMvpView

interface ClassDetailContract {

    interface Presenter {
        fun doRequestClassDetail(classId: Int)
        fun doRequestDissolveClass(classId: Int)
        fun doRequestExitClass(classId: Int)
    }

    interface MvpView: IMvpView {
        fun onResponseClassDetail(classInfo: ClassDetailModel?, isSuccess: Boolean)
        fun onResponseDissolveClass(isSuccess: Boolean)
        fun onResponseExitClass(isSuccess: Boolean)
    }
}
