/*
 * Pages through exam lists and publishes single exams through the homework service.
 * doRequestExamList requests one page for a type, class and subject, and passes the view a
 * first-page flag plus a success flag. doRequestSendNow publishes one exam and reports its id back
 * on success.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ExamListContract;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.List;

public class ExamListPresenter extends BasePresenter<ExamListContract.MvpView> implements ExamListContract.Presenter {

    @Override
    public void doRequestExamList(int type,int classId, int subjectId, final int page) {

        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getExamList(type,classId, subjectId, page))
                .execute(new OnSimpleTaskListener<List<ExamInfo>, Throwable>() {
                    @Override
                    public void onNext(List<ExamInfo> examModels) {
                        mRootView.onResponseExamList(examModels, page == 1, true);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mRootView.onResponseExamList(null, page == 1, false);
                    }
                });
    }

    @Override
    public void doRequestSendNow(final int examId) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().sendExamNow(examId))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.showToast("发布成功");
                        mRootView.onResponseSendNow(examId);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }

}
