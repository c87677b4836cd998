/*
 * Fetches one exam's achievement detail for a class and subject through the homework service, then
 * reports it to the view with a success flag.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.AchievementDetailContract;
import com.obvetec.school.module.work_study.entity.model.AchievementDetailModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

public class AchievementDetailPresenter extends BasePresenter<AchievementDetailContract.MvpView> implements AchievementDetailContract.Presenter {

    @Override
    public void doRequestAchievementDetail(int examId, int classId, int subjectId) {
        // Runs the request through ControllerTaskFactory with the current view. On success the
        // view receives the model with true.
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getAchievementDetail(examId, classId, subjectId))
                .execute(new OnSimpleTaskListener<AchievementDetailModel, Throwable>(){
                    @Override
                    public void onNext(AchievementDetailModel model) {
                        mRootView.onResponseAchievementDetail(model, true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The base listener's error handling runs first; then the view gets null
                        // and false.
                        super.onError(throwable);
                        mRootView.onResponseAchievementDetail(null, false);
                    }
                });
    }
}
