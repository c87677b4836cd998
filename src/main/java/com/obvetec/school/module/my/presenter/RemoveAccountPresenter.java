/*
 * Runs account deletion in two steps: sendCode requests a code for the mobile number, then
 * removeAccount calls cancelAccount with the code the user enters. Both requests show a progress
 * dialog on the current foreground activity before starting and dismiss it on both the success
 * path and the error path. The view is reached through mRootView.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.R;
import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.RemoveAccountContract;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class RemoveAccountPresenter extends BasePresenter<RemoveAccountContract.MvpView> implements RemoveAccountContract.Presenter {
    @Override
    public void removeAccount(String code) {

        // The dialog is attached to whatever activity MyActivityManager reports as current, not
        // necessarily this presenter's view.
        TipHelper.showProgressDialog(MyActivityManager.getCurrentActivity(), R.string.tip_loading,false);
        ControllerTaskFactory.single(mRootView, ServiceFactory.getInstance().getUserService().cancelAccount(code)).execute(new OnSimpleTaskListener<Object, Throwable>(){
            @Override
            public void onNext(Object model) {
                TipHelper.showToast("账号注销成功");
                // Called after the success toast and before the dialog is dismissed, leaving the
                // view to clear its locally stored account data.
                mRootView.removeLocalData();
                TipHelper.dismissProgressDialog();
            }
            @Override
            public void onError(Throwable e){
                super.onError(e);
                TipHelper.dismissProgressDialog();
            }
        });
    }

    @Override
    public void sendCode(String mobile) {
        TipHelper.showProgressDialog(MyActivityManager.getCurrentActivity(), R.string.tip_loading,false);
        ControllerTaskFactory.single(mRootView, ServiceFactory.getInstance().getAuthService().send(mobile, 5)).execute(new OnSimpleTaskListener<Object, Throwable>(){
            @Override
            public void onNext(Object model) {
                TipHelper.showToast("验证码发送成功");
                TipHelper.dismissProgressDialog();
                // The countdown starts only after the code request succeeded and the dialog has
                // been dismissed.
                mRootView.readSeconds();
            }
            @Override
            public void onError(Throwable e){
                super.onError(e);
                TipHelper.dismissProgressDialog();
            }
        });
    }
}
