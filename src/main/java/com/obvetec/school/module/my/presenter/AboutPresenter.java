/*
 * Fetches the share information from the user service and hands it to the About view, showing a
 * loading indicator while the request runs. ControllerTaskFactory.single ties the request to the
 * view passed in. On success the indicator is hidden and the ShareModel is delivered. On failure
 * the base listener's handling runs and the indicator is hidden.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.AboutContract;
import com.obvetec.school.module.my.model.ShareModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

public class AboutPresenter extends BasePresenter<AboutContract.MvpView> implements AboutContract.Presenter {

    @Override
    public void doRequestShareInfo() {

        getMvpView().showLoading();

        ControllerTaskFactory.single(
                getMvpView(),
                ServiceFactory.getInstance().getUserService().shareInfo()
        ).execute(new OnSimpleTaskListener<ShareModel, Throwable>() {

            @Override
            public void onNext(ShareModel value) {

                getMvpView().hideLoading();

                mRootView.onResponseShareInfo(value);
            }

            @Override
            public void onError(Throwable exception) {
                // The base listener's error handling runs first, then the indicator is hidden so
                // it does not stay up after a failed request.
                super.onError(exception);

                getMvpView().hideLoading();
            }
        });
    }

}
