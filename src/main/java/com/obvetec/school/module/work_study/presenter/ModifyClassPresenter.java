/*
 * Sends a new name for a class to the homework service and closes the page when the server accepts
 * it. A progress dialog shows while the request runs.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ModifyClassNameContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class ModifyClassPresenter extends BasePresenter<ModifyClassNameContract.MvpView> implements ModifyClassNameContract.Presenter {

    @Override
    public void doRequestModifyClassName(int classId, String className) {
        TipHelper.showProgressDialog("修改中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().setBuildClassName(classId, className))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object value) {
                        // On success the toast is shown, the dialog dismissed and the page closed.
                        // On failure only the dialog is dismissed, so the user stays on the page.
                        TipHelper.showToast("昵称修改成功");
                        TipHelper.dismissProgressDialog();
                        getMvpView().backPage();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }
}
