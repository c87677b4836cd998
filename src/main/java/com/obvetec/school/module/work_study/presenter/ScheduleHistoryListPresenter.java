/*
 * Fetches one page of a class's schedule history and hands it to the view with flags for first
 * page and success.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ScheduleHistoryListContract;
import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

import java.util.List;

public class ScheduleHistoryListPresenter extends BasePresenter<ScheduleHistoryListContract.MvpView> implements ScheduleHistoryListContract.Presenter {

    @Override
    public void doRequestHistoryList(int classId, final int pageIndex, int pageSize) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getScheduleHistoryList(classId, pageIndex, pageSize))
                .execute(new OnSimpleTaskListener<List<ScheduleRepRecordModel>, Throwable>() {
                    @Override
                    public void onNext(List<ScheduleRepRecordModel> historyList) {
                        // pageIndex == 1 marks the first page: a request for page 1 yields true
                        // and page 2 yields false. The flag is computed inside the callback from
                        // the final parameter.
                        mRootView.onResponseHistoryList(historyList, pageIndex == 1, true);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        // Failures still reach the view, with a null list and success false, under
                        // the same first-page flag.
                        mRootView.onResponseHistoryList(null, pageIndex == 1, false);
                    }
                });
    }
}
