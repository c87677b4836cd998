/*
 * Requests one page of a class's achievement list through the homework service and passes the
 * result to the view. Every response says whether it was for page 1 and whether the request
 * succeeded.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.AchievementListContract;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

import java.util.List;

public class AchievementListPresenter extends BasePresenter<AchievementListContract.MvpView> implements AchievementListContract.Presenter {


    @Override
    public void doRequestAchievementList(int classId, int pageIndex, int pageSize) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getAchievementList(classId, pageIndex, pageSize))
                .execute(new OnSimpleTaskListener<List<AchievementInfo>, Throwable>() {
                    @Override
                    public void onNext(List<AchievementInfo> achievementInfoList) {
                        // pageIndex == 1 marks the first page: a call with pageIndex 1 reports
                        // true, and a call with pageIndex 2 reports false.
                        mRootView.onResponseAchievementList(achievementInfoList, pageIndex == 1, true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On failure, after the base listener's error handling, the list is null
                        // and the success flag is false.
                        mRootView.onResponseAchievementList(null, pageIndex == 1, false);
                    }
                });
    }
}
