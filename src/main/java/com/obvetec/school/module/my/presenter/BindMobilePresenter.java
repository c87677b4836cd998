/*
 * Handles moving the account to a new phone number. sendCode asks the auth service to send a
 * verification code to the new number, and bindMobile submits that number with the code. A
 * successful bind tells the user to log in again, closes the progress dialog and calls
 * changeMobileFinish. A successful send shows a toast and calls readSeconds. Failures go to the
 * base listener's handling, and bindMobile also closes its progress dialog.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.BindMobileContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class BindMobilePresenter extends BasePresenter<BindMobileContract.MvpView> implements BindMobileContract.Presenter {

    @Override
    public void bindMobile(String mobile_new, String code) {

        // Shown before the request; both the success and the error path below dismiss it.
        TipHelper.showProgressDialog("加载中",false);

        ControllerTaskFactory.single(getMvpView(), ServiceFactory
                .getInstance().getUserService().bind(mobile_new, code)).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object o) {

                TipHelper.showToast("换绑成功，请重新登录");
                TipHelper.dismissProgressDialog();
                mRootView.changeMobileFinish();

            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                TipHelper.dismissProgressDialog();
            }
        });
    }
    @Override
    public void sendCode(String mobile) {
        // Uses the same second argument, 3, as ChangeMobilePresenter.sendCode.
        ControllerTaskFactory.single(getMvpView(), ServiceFactory
                .getInstance().getAuthService().send(mobile, 3)).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object o) {
                TipHelper.showToast("验证码已发送");
                // Reached only after the server accepts the send request, so a failed send never
                // calls readSeconds.
                mRootView.readSeconds();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }



}
