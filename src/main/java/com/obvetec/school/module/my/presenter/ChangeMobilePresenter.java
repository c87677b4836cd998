/*
 * First step of changing the phone number. sendCode asks the auth service to send a code to the
 * current number. checkCode verifies the code the user typed before letting the view move on. A
 * verified code is passed to nextPage so the following step can carry it. A successful send starts
 * the view's countdown through readSeconds, and failures of either request go to the base
 * listener's handling.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.repository.RepositoryFactory;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.ChangeMobileContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.HashMap;
import java.util.Map;

public class ChangeMobilePresenter extends BasePresenter<ChangeMobileContract.MvpView> implements ChangeMobileContract.Presenter {


    @Override
    public void sendCode(String oldPhone) {
        // Sends with the same second argument, 3, as BindMobilePresenter.sendCode.
        ControllerTaskFactory.single(getMvpView(), ServiceFactory
                .getInstance().getAuthService().send(oldPhone, 3)).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object o) {
                TipHelper.showToast("验证码已发送");
                mRootView.readSeconds();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }



    @Override
    public void checkCode(String code) {
        // The request body is a map with a single "code" entry, sent through the remote user
        // repository rather than ServiceFactory.
        Map map = new HashMap();
        map.put("code",code);
        ControllerTaskFactory.single(getMvpView(), RepositoryFactory.remoteUserRepository()
                .checkCode(map)).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object o) {
                // Only a code the server accepts reaches nextPage; on error the view stays on this
                // step.
                getMvpView().nextPage(code);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });

    }
}
