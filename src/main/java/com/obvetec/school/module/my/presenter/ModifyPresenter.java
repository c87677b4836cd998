/*
 * Drives the change-password screen with two server calls, each run as a single task bound to the
 * current view through ControllerTaskFactory. sendCode requests an SMS code for a mobile number
 * and, once it is sent, tells the view to start its countdown. modifyPassword sends the new
 * password together with that code and closes the page once the server accepts it.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.ModifyContract;
import com.obvetec.school.request.ModifyPasswordRequest;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class ModifyPresenter extends BasePresenter<ModifyContract.MvpView> implements ModifyContract.Presenter {
    @Override
    public void sendCode(String mobile) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAuthService().send(mobile,2)).execute(new OnSimpleTaskListener<Object, Throwable>(){
            @Override
            public void onNext(Object model) {
                TipHelper.showToast("验证码已发送");
                // The countdown starts only inside onNext, so it never runs when the send request
                // fails.
                getMvpView().readSeconds();
            }
            @Override
            public void onError(Throwable e){
                super.onError(e);
            }
        });
    }

    @Override
    public void modifyPassword(String password,String code) {
        // The request carries only the new password and the SMS code, with no old password.
        ModifyPasswordRequest modifyPasswordRequest = new ModifyPasswordRequest();
        modifyPasswordRequest.setPassword(password);
        modifyPasswordRequest.setCode(code);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getUserService().editPassword(modifyPasswordRequest)).execute(new OnSimpleTaskListener<Object, Throwable>(){
            @Override
            public void onNext(Object model) {
                TipHelper.showToast("密码修改成功");
                getMvpView().backPage();
            }
            @Override
            public void onError(Throwable e){
                super.onError(e);
                // Runs after the listener's default error handling, for every failure of the
                // request whatever its cause.
                TipHelper.showToast("短信验证码错误");
            }
        });
    }

}
