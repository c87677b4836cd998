/*
 * Backs an exam detail screen with three independent homework service calls: load one exam's data
 * by id, delete the exam, and publish it immediately. Loading uses the view's loading state,
 * deleting uses a progress dialog, and publishing shows neither. Each call is bound to the MVP
 * view through ControllerTaskFactory.single and reports to mRootView.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ExamInfoContract;
import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class ExamInfoPresenter extends BasePresenter<ExamInfoContract.MvpView> implements ExamInfoContract.Presenter{

    @Override
    public void doRequestInfo(int exam_id) {
        // The loading state started here ends in onNext after the model is delivered, and in
        // onError. On failure the view gets no other callback.
        mRootView.showLoading();
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getExamDataById(exam_id))
                .execute(new OnSimpleTaskListener<ExamInfoModel, Throwable>() {
                    @Override
                    public void onNext(ExamInfoModel examInfoModel) {
                        mRootView.onResponseExamInfo(examInfoModel);
                        mRootView.hideLoading();
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        getMvpView().hideLoading();
                    }
                });
    }

    @Override
    public void deleteExam(int exam_id) {
        TipHelper.showProgressDialog("删除中",false);
        // Deletion happens only on the server here. The screen reacts only after the response
        // arrives.
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().deleteExam(exam_id))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.showToast("删除成功");
                        TipHelper.dismissProgressDialog();
                        // After a successful delete the view is sent back with backPage. On
                        // failure the screen stays and only the dialog closes.
                        mRootView.backPage();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void doRequestSendNow(int examId) {
        // The view gets the same onResponseSendNow call whether publishing succeeded or failed.
        // Success is marked only by the toast, and failure by the base listener's onError.
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().sendExamNow(examId))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.showToast("发布成功");
                        mRootView.onResponseSendNow();
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mRootView.onResponseSendNow();
                    }
                });
    }

}
