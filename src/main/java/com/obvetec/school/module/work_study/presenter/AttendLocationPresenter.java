/*
 * Saves an edited attendance location for one attendance record through the attend service: an
 * address, coordinates passed as strings, and a range. A progress dialog shows while the request
 * runs.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.AttendLocationContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class AttendLocationPresenter extends BasePresenter<AttendLocationContract.MvpView> implements AttendLocationContract.Presenter {

    @Override
    public void doRequestEditAttendInfo(String address, int attendId, String lat, String lng, int range) {
        TipHelper.showProgressDialog("加载中",false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAttendService().updateAttAddress(address, attendId, lat, lng, range))
                .execute(new OnSimpleTaskListener<Object, Throwable>(){
                    @Override
                    public void onNext(Object o) {
                        TipHelper.dismissProgressDialog();
                        // Success is reported without any data; the view gets only this signal.
                        mRootView.onResponseEditAttendInfo();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // A failure only closes the dialog after the base listener's error
                        // handling; the view is not notified.
                        TipHelper.dismissProgressDialog();
                    }
                });
    }
}
