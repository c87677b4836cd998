/*
 * Transfers leadership of a class to another user through the homework service and reports the
 * outcome to the view as a boolean.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.PermissionTransferContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class PermissionTransferPresenter extends BasePresenter<PermissionTransferContract.MvpView> implements PermissionTransferContract.Presenter {
    @Override
    public void doRequestChangeLeader(int classId, int toUserId) {
        // The progress dialog is dismissed on both paths before the view is told the result.
        TipHelper.showProgressDialog("加载中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().changeClassLeader(classId, toUserId))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.showToast("转让成功");
                        TipHelper.dismissProgressDialog();
                        getMvpView().doResponseChangeLeader(true);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                        // Unlike most presenters here, the failure path also notifies the view,
                        // with false, after the base listener's error handling.
                        getMvpView().doResponseChangeLeader(false);
                    }
                });
    }
}
