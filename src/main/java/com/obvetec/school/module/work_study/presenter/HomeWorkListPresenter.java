/*
 * Requests homework lists one page at a time and sends a homework for immediate release, reporting
 * both results to the list view. The list request packs class, subject, type and page into a
 * HomeWorkListRequest. The view is told whether the response belongs to the first page and whether
 * it succeeded. Release results carry the id of the homework item that was sent.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.HomeWorkListContract;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.request.HomeWorkListRequest;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.OnBaseTaskNoTipListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.List;

public class HomeWorkListPresenter extends BasePresenter<HomeWorkListContract.MvpView> implements HomeWorkListContract.Presenter {

    @Override
    public void getHomeWorkList(final int classId, final int subjectId, final int type, final int pageIndex) {
        HomeWorkListRequest request = new HomeWorkListRequest();
        request.setClass_id(classId);
        request.setSubject_id(subjectId);
        request.setPage(pageIndex);
        request.setType(type);

        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getHomeWorkList(request))
                .execute(new OnBaseTaskNoTipListener<List<HomeworkInfo>, Throwable>() {
                    @Override
                    public void onNext(List<HomeworkInfo> homeWorkModels) {
                        // pageIndex == 1 flags the first page: for pageIndex 1 the flag is true,
                        // and for pageIndex 3 it is false. pageIndex is final so the callback can
                        // read it.
                        mRootView.showHomeWorkList(homeWorkModels, pageIndex == 1, true);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        // On failure the view still gets a call, with a null list and success
                        // false, keeping the same first-page flag.
                        mRootView.showHomeWorkList(null, pageIndex == 1, false);
                    }
                });
    }

    @Override
    public void doRequestSendNow(final HomeworkInfo homeworkInfoModel) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().sendHomeWorkNow(homeworkInfoModel.getHomeworkId()))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.showToast("发布成功");
                        // The id is read again from the captured item in each callback. The
                        // boolean is true only on this success path.
                        mRootView.onResponseReleaseResult(true, homeworkInfoModel.getHomeworkId());
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        mRootView.onResponseReleaseResult(false, homeworkInfoModel.getHomeworkId());
                    }
                });
    }

}
