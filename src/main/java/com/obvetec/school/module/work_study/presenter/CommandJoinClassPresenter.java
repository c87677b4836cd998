/*
 * Looks up a class by a command string through the homework service's searchSelfClass call and
 * hands the result to the view. A progress dialog covers the request. Success shows a toast and
 * passes the model with true. Failure runs the base listener's onError, then passes null with
 * false.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.CommandJoinClassContract;
import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class CommandJoinClassPresenter extends BasePresenter<CommandJoinClassContract.MvpView> implements CommandJoinClassContract.Presenter {

    @Override
    public void doRequestSearchClass(String command) {
        TipHelper.showProgressDialog("查询中",false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().searchSelfClass(command))
                .execute(new OnSimpleTaskListener<SelfClassModel, Throwable>() {
                    @Override
                    public void onNext(SelfClassModel selfClassModel) {
                        TipHelper.showToast("查询成功");
                        TipHelper.dismissProgressDialog();
                        mRootView.onResponseSearchClass(selfClassModel,true);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        TipHelper.dismissProgressDialog();
                        // Passing null with false lets the view use one callback for both
                        // outcomes, keyed on the flag.
                        mRootView.onResponseSearchClass(null,false);
                    }
                });
    }


}
