/*
 * Requests one page of the score report for an exam, class and subject through the homework
 * service. The result goes to the view with a first-page flag and a success flag.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.AchievementReportContract;
import com.obvetec.school.module.work_study.entity.ScoreInfo;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

import java.util.List;

public class AchievementReportPresenter extends BasePresenter<AchievementReportContract.MvpView> implements AchievementReportContract.Presenter {


    @Override
    public void doRequestAchievementReportList(int examId, int classId, int subjectId, int pageIndex, int pageSize) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getScoreReport(examId, classId, subjectId, pageIndex, pageSize))
                .execute(new OnSimpleTaskListener<List<ScoreInfo>, Throwable>() {
                    @Override
                    public void onNext(List<ScoreInfo> scoreInfoList) {
                        // The first-page flag is true only when pageIndex is 1, so the view can
                        // tell page 1 from later pages.
                        mRootView.onResponseAchievementReportList(scoreInfoList, pageIndex == 1, true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // After the base listener's error handling, the view gets a null list, the
                        // same first-page flag and false.
                        mRootView.onResponseAchievementReportList(null, pageIndex == 1, false);
                    }
                });
    }
}
