/*
 * Publishes an exam with its full settings and chooses the view's navigation after success from
 * fromTo. It can also load an existing exam's data for the view, and count the members of a group
 * through the user group service so the view can show that number. fromTo is the only state this
 * presenter keeps. It is read when the publish succeeds, not when the request starts.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.ExamSendContract;
import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import java.util.List;

public class ExamSendPresenter extends BasePresenter<ExamSendContract.MvpView> implements ExamSendContract.Presenter{
    // 1: go to the exam page after sending; otherwise go back
    private int fromTo = 1;
    /**
     * Any value other than 1 makes a successful publish end in backPage.
     */
    public void setFromTo(int fromTo){
        this.fromTo = fromTo;
    }
    public int getFromTo(){
        return this.fromTo;
    }
    @Override
    public void doRequestExamInfo(int examId) {
        // The loading state ends in both callbacks. On failure the view receives no model.
        mRootView.showLoading();
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getExamDataById(examId))
                .execute(new OnSimpleTaskListener<ExamInfoModel, Throwable>() {
                    @Override
                    public void onNext(ExamInfoModel examInfoModel) {
                        mRootView.onResponseExamInfo(examInfoModel);
                        mRootView.hideLoading();
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mRootView.hideLoading();
                    }
                });
    }

    @Override
    public void doRequestSendExam(String examId, int subjectId, int classId, String title, String content, int score, long releaseTime, long startTime, long endTime, int isGroup, String receiverIds) {
        TipHelper.showProgressDialog("发布中",false);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().sendExam(examId,subjectId,classId,title,content,score,releaseTime,startTime,endTime,isGroup,receiverIds))
                .execute(new OnSimpleTaskListener<Object, Throwable>() {
                    @Override
                    public void onNext(Object object) {
                        TipHelper.dismissProgressDialog();
                        // For example, fromTo 1 leads to goToExamPage, while 0 or 2 leads to
                        // backPage. A failed publish only closes the dialog and stays on the
                        // screen.
                        if(getFromTo() == 1){
                            getMvpView().goToExamPage();
                        }else {
                            getMvpView().backPage();
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        TipHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void doSearchGroupSize(String friendGroupId) {
        // The role argument 1 is fixed here, so callers can only choose the group id.
        ControllerTaskFactory.single(mRootView, ServiceFactory.getInstance().getUserGroupService().getClassGroupListByRole(friendGroupId, 1))
                .execute(new OnSimpleTaskListener<List<GroupMemberJoinResult>, Throwable>() {
                    @Override
                    public void onNext(List<GroupMemberJoinResult> resultList) {
                        // Only the size of the list is passed on, so an empty result gives 0. On
                        // failure the view gets no callback.
                        mRootView.onLoadGroupSize(resultList.size());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                });
    }
}
