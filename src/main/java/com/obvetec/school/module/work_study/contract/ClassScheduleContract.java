/*
 * Declares a request for a class schedule around a date given as a long, and the view callback
 * that receives it with a success flag.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.ClassScheduleInfo;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface ClassScheduleContract {

    interface Presenter {

        //获取日程课表
        void doRequestSchedule(int classId, long date, int direct);

    }

    interface MvpView extends IMvpView {

        //返回日程课表
        void onResponseSchedule(ClassScheduleInfo scheduleInfo, boolean success);

    }
}
