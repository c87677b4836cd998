/*
 * Loads pages of join requests for a class, and sends an approve or refuse decision for a single
 * request, both through the homework service. List results go to the view with a first-page flag
 * and a success flag. The decision call shows a progress dialog while it runs, then returns
 * applyId and status with the outcome.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ApplyJoinClassInfoListContract;
import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.List;

public class ApplyJoinClassInfoListPresenter extends BasePresenter<ApplyJoinClassInfoListContract.MvpView> implements ApplyJoinClassInfoListContract.Presenter {


    @Override
    public void doRequestApplyInfoList(int classId, int pageIndex, int pageSize) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getApplyJoinClassList(classId, pageIndex, pageSize))
                .execute(new OnSimpleTaskListener<List<ApplyInfoModel>, Throwable>() {
                    @Override
                    public void onNext(List<ApplyInfoModel> modelList) {
                        // pageIndex == 1 tells the view whether this page is the first one.
                        mRootView.onResponseApplyInfoList(modelList, pageIndex == 1, true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On failure the view gets a null list with false, after the base
                        // listener's error handling.
                        mRootView.onResponseApplyInfoList(null, pageIndex == 1, false);
                    }
                });
    }

    @Override
    public void doRequestAgreeOrRefuseApply(int applyId, int status) {
        // Both callbacks below dismiss this dialog, so it closes whether the request succeeds or
        // fails.
        TipHelper.showProgressDialog("操作中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().operateApplyRecord(applyId, status))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object o) {
                        TipHelper.dismissProgressDialog();
                        // applyId and status are returned unchanged, so the view can tell which
                        // request and which decision this result belongs to.
                        mRootView.onResponseAgreeOrRefuseResult(true, applyId, status);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        TipHelper.dismissProgressDialog();
                        mRootView.onResponseAgreeOrRefuseResult(false, applyId, status);
                    }
                });
    }
}
