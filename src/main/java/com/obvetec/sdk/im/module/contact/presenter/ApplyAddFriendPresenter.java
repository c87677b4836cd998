/*
 * Sends a friend request through the contact service and shows a loading dialog while it runs. On
 * success the view receives the ApplyResultModel and a toast says the request was sent and awaits
 * acceptance. On error only the dialog is dismissed, and the view gets no callback.
 */
package com.obvetec.sdk.im.module.contact.presenter;

import androidx.annotation.NonNull;

import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.contact.contract.ApplyAddFriendContract;
import com.obvetec.sdk.im.repository.model.ApplyResultModel;
import com.obvetec.sdk.im.service.BaseServiceFactory;

public class ApplyAddFriendPresenter extends BasePresenter<ApplyAddFriendContract.MvpView> implements ApplyAddFriendContract.Presenter {
    @Override
    public void applyAddFriend(String imId, int type, String name, String remark) {
        TipHelper.showProgressDialog(IMSdkManager.getApp().getString(R.string.im_sdk_tip_loading), false);
        ControllerTaskFactory.single(mRootView,
                BaseServiceFactory.getInstance().getContactService().addFriendApply(imId,
                        type, name, remark)
        ).execute(new OnBaseTaskListener<ApplyResultModel, Throwable>() {
            @Override
            public void onNext(@NonNull ApplyResultModel applyResultModel) {
                // The view is notified before the toast and the dismissal, so view code runs while
                // the dialog is still showing.
                mRootView.onResponseApply(applyResultModel);
                TipHelper.showToast("申请已发送，请等待对方同意");

                TipHelper.dismissProgressDialog();
            }

            @Override
            public void onError(@NonNull Throwable exception) {
                super.onError(exception);

                TipHelper.dismissProgressDialog();
            }
        });
    }
}
