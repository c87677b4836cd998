/*
 * Drives the work-study bench screen. Each method starts one home-work service request through
 * ControllerTaskFactory.single, bound to the MVP view, and reports the outcome through that view's
 * onResponse callbacks or a toast. doRequestData loads a page of tasks and navigation tips.
 * readTask marks one task read, doRequestSendNow releases a homework or exam at once, and
 * doRequestCancelJoinClass cancels a class application. The only shared state is the last task and
 * tip lists, which doRequestData writes on success.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.WorkBenchContract;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.entity.IWorkTask;
import com.obvetec.school.module.work_study.entity.model.NavTipModel;
import com.obvetec.school.module.work_study.entity.model.WorkStudioModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.OnBaseTaskNoTipListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * @description 功能描述：教务
 */
public class WorkStudioPresenter extends BasePresenter<WorkBenchContract.MvpView> implements WorkBenchContract.Presenter {
    /**
     * Last successfully loaded task list and tips. Each successful load replaces them, and a
     * failed load leaves them unchanged.
     */
    private List<IWorkTask> mIWorkTaskList;
    private List<NavTipModel> navTipModels;

    @Override
    public void doRequestData(int classId, int pageNo) {
        // The request runs on the IO scheduler and delivers results on the Android main thread, so
        // the callbacks below can update the view directly.
        ControllerTaskFactory.single(mRootView, ServiceFactory.getInstance().getHomeWorkService().getWorkStudioInfo(classId,pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
                .execute(new OnBaseTaskNoTipListener<WorkStudioModel, Throwable>() {

                    @Override
                    public void onNext(WorkStudioModel workStudioModel) {
                        mIWorkTaskList = workStudioModel.getWorkTaskList();
                        navTipModels = workStudioModel.getNavTipModelList();
                        mRootView.onResponseSetTip(true, navTipModels);
                        // pageNo == 1 tells the view whether this result is the first page. For
                        // example, pageNo 1 gives true and pageNo 3 gives false.
                        mRootView.onResponseList(true, mIWorkTaskList, pageNo == 1);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On failure both callbacks still fire with false and null data, so the
                        // view learns of the failed page through the same two calls as on success.
                        mRootView.onResponseSetTip(false, null);
                        mRootView.onResponseList(false, null, pageNo == 1);
                    }
                });
    }

    @Override
    public void readTask(int type, int taskId) {
        // Only taskId goes to the server. type stays in the closure and is echoed back to the view
        // on success, while a failure goes only to the base listener's onError and the view is not
        // told.
        ControllerTaskFactory.single(mRootView, ServiceFactory.getInstance().getHomeWorkService().readTask(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())).execute(new OnBaseTaskNoTipListener<Object, Throwable>() {
            @Override
            public void onNext(Object object) {
                getMvpView().onResponseReadTask(true, type, taskId);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }


    @Override
    public void doRequestSendNow(IWorkTask iWorkTask) {

        // Only HomeworkInfo and ExamInfo are released. Any other IWorkTask, or null, matches
        // neither instanceof test, so no request is made and no callback fires.
        if (iWorkTask instanceof HomeworkInfo) {
            HomeworkInfo homeworkInfoModel = (HomeworkInfo) iWorkTask;

            ControllerTaskFactory.single(getMvpView(), ServiceFactory
                    .getInstance()
                    .getHomeWorkService()
                    .sendHomeWorkNow(homeworkInfoModel.getHomeworkId())).execute(new OnSimpleTaskListener<Object, Throwable>() {

                @Override
                public void onNext(Object result) {
                    TipHelper.showToast("发布成功");

                    // The server call uses homeworkId, but the view receives the task's taskId, on
                    // failure as well as success.
                    mRootView.onResponseReleaseResult(true, homeworkInfoModel.getTaskId());
                }


                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    mRootView.onResponseReleaseResult(false, homeworkInfoModel.getTaskId());
                }
            });
        } else if (iWorkTask instanceof ExamInfo) {
            // Works like the homework branch: examId goes to the server, and taskId is reported to
            // the view.
            ExamInfo examInfoModel = (ExamInfo) iWorkTask;

            ControllerTaskFactory.single(getMvpView(), ServiceFactory
                    .getInstance()
                    .getHomeWorkService()
                    .sendExamNow(examInfoModel.getExamId())).execute(new OnSimpleTaskListener<Object, Throwable>() {

                @Override
                public void onNext(Object result) {
                    TipHelper.showToast("发布成功");

                    mRootView.onResponseReleaseResult(true, examInfoModel.getTaskId());
                }


                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    mRootView.onResponseReleaseResult(false, examInfoModel.getTaskId());
                }
            });
        }

    }

    @Override
    public void doRequestCancelJoinClass(int classId) {
        ControllerTaskFactory.single(getMvpView(), ServiceFactory
                .getInstance()
                .getHomeWorkService()
                .cancelApply(classId)).execute(new OnSimpleTaskListener<Object, Throwable>() {

            @Override
            public void onNext(Object result) {
                // Success only shows a toast and the view gets no callback, while errors are left
                // to the base listener.
                TipHelper.showToast("取消成功");
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

}
