/*
 * Drives the forgot-password screen through the auth service. sendCode requests a code for the
 * phone and, on success, tells the view to start its countdown. modifyPassword submits the mobile,
 * code and new password and, on success, tells the view to go back. Both show the view's loading
 * state before the call and hide it in the success and error handlers, with the base listener's
 * onError run first.
 */
package com.obvetec.school.module.login.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.login.contract.ForgetPasswordContract;
import com.obvetec.school.request.ForgetRequest;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

public class ForgetPasswordPresenter extends BasePresenter<ForgetPasswordContract.MvpView> implements ForgetPasswordContract.Presenter {

    /**
     * 修改密码
     *
     * @param account
     * @param code
     * @param password
     */
    @Override
    public void modifyPassword(String account, String code, String password) {
        // The password is sent in whatever form the view passes it; nothing is hashed here.
        ForgetRequest forgetRequest = new ForgetRequest();
        forgetRequest.setPassword(password);
        forgetRequest.setCode(code);
        forgetRequest.setMobile(account);

        getMvpView().showLoading();
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAuthService().forget(forgetRequest)).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object data) {
                getMvpView().hideLoading();
                getMvpView().backPage();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                getMvpView().hideLoading();
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    @Override
    public void sendCode(String phone) {
        getMvpView().showLoading();
        // Passes 2 as the second argument, where the code-login presenter passes 1.
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAuthService().send(phone, 2)).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object data) {
                getMvpView().hideLoading();
                getMvpView().readSeconds();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                getMvpView().hideLoading();
            }
        });
    }
}
