/*
 * Loads the subjects of one exam from the homework service and passes them to the view with a
 * success flag. On failure the view gets null and false.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ExamSubjectContract;
import com.obvetec.school.module.work_study.entity.model.ExamSubjectModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.List;

public class ExamSubjectPresenter extends BasePresenter<ExamSubjectContract.MvpView> implements ExamSubjectContract.Presenter{
    @Override
    public void doRequestExamSubject(int examId) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getExamSubjectList(examId))
                .execute(new OnSimpleTaskListener<List<ExamSubjectModel>, Throwable>() {
                    @Override
                    public void onNext(List<ExamSubjectModel> examSubjectModels) {
                        // Only the success path calls dismissProgressDialog. onError reports
                        // failure without touching the dialog.
                        TipHelper.dismissProgressDialog();
                        mRootView.onResponseExamSubject(examSubjectModels, true);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // The view gets null with false after the base listener's onError, so it
                        // must check the flag before reading the list.
                        mRootView.onResponseExamSubject(null, false);
                    }
                });
    }
}
