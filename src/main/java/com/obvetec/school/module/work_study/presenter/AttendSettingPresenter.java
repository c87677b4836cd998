/*
 * Drives an attendance settings screen through three attend service calls: load a class's
 * attendance info, update the check-in time window, and change a WiFi status flag. Each call is
 * bound to the MVP view with ControllerTaskFactory.single and reports back to mRootView. The info
 * request uses the view's loading state, and the time update uses a progress dialog. Both clear
 * their state on success and on error. Before HTTP codes are checked, the error handlers replace
 * the throwable with its cause when there is one, so a wrapped HttpResponseException is still
 * matched by its code.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.AttendSettingContract;
import com.obvetec.school.module.work_study.entity.model.AttendInfoModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.network.http.exception.HttpResponseException;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class AttendSettingPresenter extends BasePresenter<AttendSettingContract.MvpView> implements AttendSettingContract.Presenter {
    @Override
    public void doRequestAttendInfo(int classId) {
        // The loading state started here is ended in both onNext and onError, so the view never
        // stays loading after the call finishes.
        getMvpView().showLoading();
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAttendService().getAttendance(classId))
                .execute(new OnSimpleTaskListener<AttendInfoModel, Throwable>() {
                    @Override
                    public void onNext(AttendInfoModel attendInfoModel) {
                        getMvpView().hideLoading();
                        mRootView.onResponseAttendInfo(attendInfoModel);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // The base listener's onError runs first. The loading state is then
                        // cleared, and the view is told through a separate failure callback
                        // instead of receiving a null model.
                        super.onError(throwable);
                        getMvpView().hideLoading();
                        mRootView.onResponseAttendInfoFailure();
                    }
                });
    }

    @Override
    public void doRequestUpdateAttTime(final String uiTime, int attendanceID,String beginTime,String endTime,final int type,final int timeNum1,final int timeNum2) {
        // This progress dialog is dismissed in both onNext and onError.
        TipHelper.showProgressDialog("更新中.",false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAttendService().updateAttTime(attendanceID,beginTime,endTime,type))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object o) {
                        TipHelper.showToast("设置成功");
                        TipHelper.dismissProgressDialog();
                        mRootView.onResponseUpdateAttTime(type,uiTime,timeNum1,timeNum2);
                    }
                    @Override
                    public void onError(Throwable e) {
                        TipHelper.dismissProgressDialog();
                        // The cause is used when present, so an HttpResponseException wrapped in
                        // another exception is still recognised. The original e is still what gets
                        // passed to super.onError.
                        Throwable throwable = e.getCause() == null ? e : e.getCause();
                        int code;
                        if (throwable instanceof HttpResponseException) {
                            code = ((HttpResponseException) throwable).code();
                            // Codes 21009 and 21010 also call onResponseAttendUpdate before the
                            // normal error handling. Every branch ends in super.onError(e), so
                            // that extra callback is the only difference between them.
                            if (code == 21009 || code == 21010) {
                                mRootView.onResponseAttendUpdate();
                                super.onError(e);
                            }else {
                                super.onError(e);
                            }
                        } else {
                            super.onError(e);
                        }
                    }

                });
    }

    @Override
    public void doRequestUpdateAttWifiStatus(int classId,final int status,final int type) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAttendService().updateAttWifiStatus(classId,status,type))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.dismissProgressDialog();
                        // Success reports true with an empty message.
                        mRootView.onResponseUpdateAttWifiStatus(type,status,true,"");
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        TipHelper.dismissProgressDialog();
                        // The cause is unwrapped here the same way as in the time update, so
                        // wrapped HTTP errors are still matched.
                        Throwable cause = throwable.getCause();
                        if(cause != null){
                            throwable = cause;
                        }
                        if(throwable instanceof HttpResponseException){
                            int errorCode = ((HttpResponseException) throwable).code();
                            // Code 21004 gets a specific user-facing message. Any other HTTP code,
                            // or a non-HTTP error, reports false with an empty message. This
                            // handler never calls super.onError, so the view's callback is the
                            // only error handling on this path.
                            if(errorCode == 21004){
                                mRootView.onResponseUpdateAttWifiStatus(type,status,false,"请先设置打卡WiFi后再进行操作");
                            }else {
                                mRootView.onResponseUpdateAttWifiStatus(type,status,false,"");
                            }
                        }else {
                            mRootView.onResponseUpdateAttWifiStatus(type,status,false,"");
                        }
                    }
                });
    }
}
