/*
 * Loads one homework record by id, remembers it, and handles deleting or immediately sending
 * homework for the detail screen. getHomeWorkInfo stores the loaded model in mHomeworkInfoModel.
 * deleteHomeWork later reads the id from that field, so a load must succeed before a delete is
 * requested. Each request goes through ControllerTaskFactory.single with the view and a
 * homework-service call. The listener callbacks then update the view, the toasts and the progress
 * dialog.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.HomeWorkInfoContract;
import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class HomeWorkInfoPresenter extends BasePresenter<HomeWorkInfoContract.MvpView> implements HomeWorkInfoContract.Presenter {
    /**
     * Set only by a successful getHomeWorkInfo response. It stays null until then and afterwards
     * keeps the last loaded record.
     */
    private HomeworkInfoModel mHomeworkInfoModel;

    @Override
    public void getHomeWorkInfo(int homeWorkId) {
        mRootView.showLoading();
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getHomeWorkDataById(homeWorkId))
                .execute(new OnSimpleTaskListener<HomeworkInfoModel, Throwable>() {
                    @Override
                    public void onNext(HomeworkInfoModel homeWorkInfoModel) {
                        // Stored before the view is updated, so getHomeWorkInfoModel and
                        // deleteHomeWork see the same record the screen shows.
                        mHomeworkInfoModel = homeWorkInfoModel;
                        mRootView.showHomeWorkInfo(homeWorkInfoModel);
                        mRootView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        // The loading indicator is hidden on failure too, after the base
                        // listener's error handling, so it does not stay on screen.
                        super.onError(exception);
                        getMvpView().hideLoading();
                    }
                });
    }

    public HomeworkInfoModel getHomeWorkInfoModel() {
        return mHomeworkInfoModel;
    }

    @Override
    public void deleteHomeWork() {
        int homeworkId = mHomeworkInfoModel.getHomeworkId();
        // The progress dialog is dismissed in both callbacks, and only the success path closes the
        // page after the toast.
        TipHelper.showProgressDialog("删除中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().deleteHomeWork(homeworkId))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.showToast("删除成功");
                        TipHelper.dismissProgressDialog();
                        mRootView.backPage();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void doRequestSendNow(int homeworkId) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().sendHomeWorkNow(homeworkId))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.showToast("发布成功");
                        mRootView.onResponseSendNow();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        // onResponseSendNow is called with no argument on both paths, so that call
                        // alone does not tell the view the outcome; only the success path shows
                        // the toast.
                        mRootView.onResponseSendNow();
                    }
                });
    }
}
