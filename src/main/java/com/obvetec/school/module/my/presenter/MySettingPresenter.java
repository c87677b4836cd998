/*
 * Handles the settings screen's profile calls: renaming the user and fetching the user's info
 * through the user service. Each request runs as a single task bound to the view, and success is
 * reported back through the contract's view callbacks.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.MySettingContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

public class MySettingPresenter extends BasePresenter<MySettingContract.MvpView> implements MySettingContract.Presenter {

    @Override
    public void modifyNick(String nick) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getUserService().setNickname(nick)).execute(new OnSimpleTaskListener<Object, Throwable>(){
            @Override
            public void onNext(Object model) {
                // The view is given the nickname the caller passed in, not a value read from the
                // response, and only after the server reports success.
                getMvpView().showNickName(nick);
            }
            @Override
            public void onError(Throwable e){
                super.onError(e);
            }
        });
    }

    @Override
    public void getInfo() {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getUserService().info()).execute(new OnSimpleTaskListener<MyUserModel, Throwable>(){
            @Override
            public void onNext(MyUserModel userInfoModel) {
                // Success only hides the view's loading indicator; errors go to the listener's
                // default handling.
                getMvpView().hideLoading();
            }

            @Override
            public void onError(Throwable e){
                super.onError(e);
            }
        });
    }
}
