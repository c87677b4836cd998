/*
 * Loads the current user's profile from the user service and shows it. The view's loading
 * indicator is shown before the request and hidden on both success and failure. On success the
 * MyUserModel goes to showInfo, while errors get the base listener's handling.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.BindSchoolSuccessContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

public class BindSchoolSuccessPresenter extends BasePresenter<BindSchoolSuccessContract.MvpView> implements BindSchoolSuccessContract.Presenter {

    @Override
    public void getInfo() {
        getMvpView().showLoading();

        ControllerTaskFactory.single(
                getMvpView(),
                ServiceFactory.getInstance().getUserService().info()
        ).execute(new OnSimpleTaskListener<MyUserModel, Throwable>() {
            @Override
            public void onNext(MyUserModel userModel) {
                getMvpView().hideLoading();
                getMvpView().showInfo(userModel);
            }

            @Override
            public void onError(Throwable exception) {
                super.onError(exception);
                getMvpView().hideLoading();
            }
        });

    }
}
