/*
 * Fetches a class schedule from the homework service for a class id, a time value, a type and a
 * selfClassId, and reports it to the view with a success flag. requestSchedule is the method that
 * sends the request. It runs under a progress dialog that is dismissed in both callbacks.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ClassScheduleContract;
import com.obvetec.school.module.work_study.entity.ClassScheduleInfo;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class ClassSchedulePresenter extends BasePresenter<ClassScheduleContract.MvpView> implements ClassScheduleContract.Presenter{
    @Override
    public void doRequestSchedule(int classId, long time, int type) {

    }

    /**
     * Success passes the schedule with true. Failure passes null with false after the base
     * listener's onError, so the view must check the flag before using the schedule.
     */
    public void requestSchedule(int classId, long time, int type, int selfClassId) {
        TipHelper.showProgressDialog("加载中",true);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getScheduleInfo(classId,time,type,selfClassId))
                .execute(new OnSimpleTaskListener<ClassScheduleInfo, Throwable>() {
                    @Override
                    public void onNext(ClassScheduleInfo classScheduleInfo) {
                        TipHelper.dismissProgressDialog();
                        mRootView.onResponseSchedule(classScheduleInfo,true);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        TipHelper.dismissProgressDialog();
                        mRootView.onResponseSchedule(null,false);
                    }
                });
    }
}
