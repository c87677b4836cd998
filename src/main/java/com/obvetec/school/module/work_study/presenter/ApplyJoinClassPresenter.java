/*
 * Searches for a class by a command string, and applies to join a class by id and teacher name,
 * both through the homework service. A search gives the view either the found class with true or
 * null with false. An application notifies the view only when it succeeds. Each call shows a
 * progress dialog, and both callbacks of each call close it.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ApplyJoinClassContract;
import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class ApplyJoinClassPresenter extends BasePresenter<ApplyJoinClassContract.MvpView> implements ApplyJoinClassContract.Presenter {


    @Override
    public void doRequestApplyJoinClass(int classId, String teacherName) {
        TipHelper.showProgressDialog("申请中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().applySelfClass(classId, teacherName))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object o) {
                        // On success a toast is shown and the dialog closed before the view is
                        // told.
                        TipHelper.showToast("申请成功");
                        TipHelper.dismissProgressDialog();
                        // Only success reaches the view. The error path below just closes the
                        // dialog, so the view is never called with false here.
                        getMvpView().doResponseApplyJoinClass(true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void doRequestSearchClass(String command) {
        TipHelper.showProgressDialog("查询中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().searchSelfClass(command))
                .execute(new OnSimpleTaskListener<SelfClassModel, Throwable>() {
                    @Override
                    public void onNext(SelfClassModel model) {
                        // On success the found model is passed to the view with true.
                        TipHelper.showToast("查询成功");
                        TipHelper.dismissProgressDialog();
                        getMvpView().onResponseSearchClass(model,true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Every failure, not only a wrong command, shows the 班级口令有误 toast before
                        // the view receives null and false.
                        TipHelper.showToast("班级口令有误");
                        TipHelper.dismissProgressDialog();
                        getMvpView().onResponseSearchClass(null,false);
                    }
                });
    }
}
