/*
 * Loads an existing homework for editing, submits a new or edited homework, and counts the members
 * of a class group for the send screen. doRequestHomeWorkInfo only passes the loaded model to the
 * view. doRequestSendHomeWork forwards every form field unchanged to the homework service. After a
 * successful submit, the fromTo value chosen through setFromTo decides whether the view goes to
 * the homework page or back one page.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.HomeWorkSendContract;
import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import java.util.List;

public class HomeWorkSendPresenter extends BasePresenter<HomeWorkSendContract.MvpView> implements HomeWorkSendContract.Presenter {
    /**
     * Defaults to 1, so without a setFromTo call a successful submit goes to the homework page.
     */
    private int fromTo = 1;//1：发布后跳转到作业页面，其他：返回上一页

    public void setFromTo(int fromTo) {
        this.fromTo = fromTo;
    }

    public int getFromTo() {
        return fromTo;
    }

    @Override
    public void doRequestHomeWorkInfo(int homeWorkId) {
        // Loading is shown before the request and hidden in both callbacks; on success the model
        // is handed to the view before hiding.
        mRootView.showLoading();
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getHomeWorkDataById(homeWorkId))
                .execute(new OnSimpleTaskListener<HomeworkInfoModel, Throwable>() {
                    @Override
                    public void onNext(HomeworkInfoModel homeWorkInfoModel) {
                        mRootView.onResponseHomeWorkInfo(homeWorkInfoModel);
                        mRootView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        mRootView.hideLoading();
                    }
                });
    }

    @Override
    public void doRequestSendHomeWork(String homeworkId, int subjectId, int classId,
                                      String title, String content, long deadlineTime, long releaseTime,
                                      int isGroup, String friendsIds, int submit_type, int attachment_type,
                                      String attachment) {
        // The progress dialog opened here is dismissed first in both callbacks, before any
        // navigation.
        TipHelper.showProgressDialog("发布中", false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().sendHomeWork(
                homeworkId,
                subjectId,
                classId,
                title,
                content, deadlineTime, releaseTime, isGroup, friendsIds, submit_type, attachment_type, attachment))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.dismissProgressDialog();
                        // fromTo is read when the response arrives, not when the request is made,
                        // so a setFromTo call in between changes where the user lands.
                        if (getFromTo() == 1) {
                            getMvpView().goToHomeWorkPage();
                        } else {
                            getMvpView().backPage();
                        }
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void doSearchGroupSize(String groupId) {
        // Unlike the other requests in this class, this one passes mRootView instead of
        // getMvpView(). The literal 1 is passed through as the role argument.
        ControllerTaskFactory.single(mRootView, ServiceFactory.getInstance().getUserGroupService().getClassGroupListByRole(groupId, 1))
                .execute(new OnSimpleTaskListener<List<GroupMemberJoinResult>, Throwable>() {
                    @Override
                    public void onNext(List<GroupMemberJoinResult> list) {
                        // Only the member count reaches the view. A failure leaves the view
                        // without any onLoadGroupSize call.
                        mRootView.onLoadGroupSize(list.size());
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                    }
                });
    }
}
