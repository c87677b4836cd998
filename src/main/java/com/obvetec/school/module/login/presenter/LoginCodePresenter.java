/*
 * Runs phone-code login for LoginCodeFragment through the auth service. sendCode requests a code
 * and, on success, shows a toast and calls readSeconds so the view starts its countdown. login
 * posts the phone and code and calls goMain on success. Each request shows a TipHelper progress
 * dialog instead of the view's loading calls and dismisses it in both the success and error
 * handlers.
 */
package com.obvetec.school.module.login.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.repository.model.MyLoginInfoModel;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.login.contract.LoginCodeContract;
import com.obvetec.school.request.MobileLoginRequest;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class LoginCodePresenter extends BasePresenter<LoginCodeContract.MvpView> implements LoginCodeContract.Presenter {


    /**
     * 发送验证码
     *
     * @param phone
     */
    @Override
    public void sendCode(String phone) {
        TipHelper.showProgressDialog("加载中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAuthService().send(phone, 1)).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object data) {
                TipHelper.showToast("验证码已发送");
                TipHelper.dismissProgressDialog();
                // Called only after the dialog is dismissed, so the countdown starts only for a
                // send the service accepted.
                getMvpView().readSeconds();
            }

            @Override
            public void onError(Throwable throwable) {
                // The base onError runs before the dialog is dismissed; readSeconds is not called,
                // so the send button stays usable.
                super.onError(throwable);
                TipHelper.dismissProgressDialog();
            }
        });
    }

    /**
     * 验证码登录
     *
     * @param phone
     * @param code
     */
    @Override
    public void login(String phone, String code) {
        MobileLoginRequest mobileLoginRequest = new MobileLoginRequest();
        // The code arrives unchecked apart from the fragment's non-empty rule for enabling the
        // button.
        mobileLoginRequest.setMobile(phone);
        mobileLoginRequest.setCode(code);
        TipHelper.showProgressDialog("加载中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAuthService().login(mobileLoginRequest)).execute(new OnSimpleTaskListener<MyLoginInfoModel, Throwable>() {
            @Override
            public void onNext(MyLoginInfoModel loginInfoModel) {
                // Toast, then dismiss, then navigate; the fragment's goMain stores a flag and
                // opens the main screen.
                TipHelper.showToast("登录成功");
                TipHelper.dismissProgressDialog();
                getMvpView().goMain();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                TipHelper.dismissProgressDialog();
            }
        });
    }
}
