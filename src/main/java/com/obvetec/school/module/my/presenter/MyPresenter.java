/*
 * Requests the current user's profile from the user service as a single task tied to the view,
 * typed to MyUserModel. Errors are passed on to the base listener's own handling.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.MyContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.OnBaseTaskNoTipListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

/**
 * 我的
 */
public class MyPresenter extends BasePresenter<MyContract.MvpView> implements MyContract.Presenter {
    @Override
    public void getData() {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getUserService().info()).execute(new OnBaseTaskNoTipListener<MyUserModel, Throwable>(){
            @Override
            public void onNext(MyUserModel userInfoModel) {
            }

            @Override
            public void onError(Throwable e){
                super.onError(e);
            }
        });
    }

}
