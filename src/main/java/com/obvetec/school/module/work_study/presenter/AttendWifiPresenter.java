/*
 * Loads and saves the WiFi entries attached to the attendance record identified by attendanceID.
 * doRequestWifis fetches the list under the view's loading state and reports either the list or a
 * separate error callback. doRequestUpdateAttWifi sends the whole list back under a progress
 * dialog. Both wrap attend service calls with ControllerTaskFactory.single bound to the MVP view.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.AttendWifiContract;
import com.obvetec.school.module.work_study.entity.model.WifiModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.ArrayList;
import java.util.List;

public class AttendWifiPresenter extends BasePresenter<AttendWifiContract.MvpView> implements AttendWifiContract.Presenter{
    @Override
    public void doRequestUpdateAttWifi(int attendanceID, List<WifiModel> models) {
        TipHelper.showProgressDialog("加载中",false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAttendService().updateAttWifi(attendanceID, models))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.dismissProgressDialog();
                        mRootView.onResponseUpdateAttWifi(true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void doRequestWifis(int attendanceID) {
        getMvpView().showLoading();
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAttendService().attendanceWifiInfo(attendanceID))
                .execute(new OnSimpleTaskListener<ArrayList<WifiModel>, Throwable>() {
                    @Override
                    public void onNext(ArrayList<WifiModel> wifiModels) {
                        getMvpView().hideLoading();
                        // The list from the service is passed to the view as received, with no
                        // filtering or copying here.
                        mRootView.onResponseWifis(wifiModels);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        getMvpView().hideLoading();
                        // A separate error callback means onResponseWifis is only ever called with
                        // the service's result, never with null from this presenter.
                        mRootView.onResponseWifisError();
                    }
                });
    }
}
