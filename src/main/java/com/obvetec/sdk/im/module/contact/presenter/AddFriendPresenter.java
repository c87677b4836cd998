/*
 * Searches remote contacts for the entered text and passes the result list to the view, with a
 * loading dialog shown while the request runs. The search is subscribed on the IO scheduler and
 * observed on the Android main thread, so the view and dialog calls in the callbacks run on the UI
 * thread.
 */
package com.obvetec.sdk.im.module.contact.presenter;

import androidx.annotation.NonNull;

import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.contact.contract.AddFriendContract;
import com.obvetec.sdk.im.repository.SdkRepositoryFactory;
import com.obvetec.sdk.im.repository.model.SearchModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AddFriendPresenter extends BasePresenter<AddFriendContract.MvpView> implements AddFriendContract.Presenter {
    @Override
    public void getData(String input) {
        TipHelper.showProgressDialog(MyActivityManager.getCurrentActivity(), R.string.im_sdk_tip_loading, false);
        // The dialog is shown before the request and dismissed in both onNext and onError, so
        // either outcome closes it.
        ControllerTaskFactory
                .single(mRootView,
                        SdkRepositoryFactory.getInstance().getRemoteContactRepository()
                                .search(input)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                )
                .execute(new OnBaseTaskListener<SearchModel, Throwable>() {
                    @Override
                    public void onNext(@NonNull SearchModel response) {
                        // response.list is handed over as is, with no filtering or null check.
                        mRootView.showFriendList(response.list);
                        TipHelper.dismissProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable exception) {
                        // An error leaves the view without a callback, so it keeps whatever list
                        // it showed before.
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }
}
