/*
 * Runs account-and-password login for LoginPassFragment. It wraps both values in an
 * AccountLoginRequest, posts it through the auth service and calls the view's goMain on success. A
 * progress dialog is shown on the current activity and dismissed on both outcomes.
 */
package com.obvetec.school.module.login.presenter;

import com.obvetec.school.R;
import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.repository.model.MyLoginInfoModel;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.login.contract.LoginPasswordContract;
import com.obvetec.school.request.AccountLoginRequest;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class LoginPassPresenter extends BasePresenter<LoginPasswordContract.MvpView> implements LoginPasswordContract.Presenter {


    /**
     * 密码登录
     *
     * @param account  账号
     * @param password 密码
     */
    @Override
    public void login(String account, String password) {
        AccountLoginRequest accountLoginRequest = new AccountLoginRequest();
        accountLoginRequest.setAccount(account);
        // Receives the MD5 digest produced by LoginPassFragment, not the raw password.
        accountLoginRequest.setPassword(password);
        // Anchored to MyActivityManager's current activity with a string resource, unlike the code
        // presenter's text-only call.
        TipHelper.showProgressDialog(MyActivityManager.getCurrentActivity(),R.string.im_sdk_tip_loading,false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getAuthService().accountLogin(accountLoginRequest)).execute(new OnSimpleTaskListener<MyLoginInfoModel, Throwable>() {
            @Override
            public void onNext(MyLoginInfoModel loginInfoModel) {
                TipHelper.dismissProgressDialog();
                TipHelper.showToast("登录成功");
                getMvpView().goMain();
            }

            @Override
            public void onError(Throwable throwable) {
                // Base error handling runs first, then the dialog is dismissed, and the view stays
                // on the form.
                super.onError(throwable);
                TipHelper.dismissProgressDialog();
            }
        });
    }
}
