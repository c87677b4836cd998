package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.IWorkTask;
import com.obvetec.school.module.work_study.entity.model.NavTipModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

public interface WorkBenchContract {

    /**
     * readTask and its response share type and taskId, so an answer can be matched to the task
     * that was read.
     */
    interface Presenter {

        //请求待办事项列表
        void doRequestData(int classId, int pageNo);

        //请求待办事项读状态
        void readTask(int type, int taskId);

        //立即发布
        void doRequestSendNow(IWorkTask info);

        //取消入班申请
        void doRequestCancelJoinClass(int classId);
    }

    /**
     * List replies carry isRefresh for paging. The release result returns the task id.
     */
    interface MvpView extends IMvpView {
        //返回待办事项列表
        void onResponseList(boolean success, List<IWorkTask> workTaskList, boolean isRefresh);

        //设置小红点
        void onResponseSetTip(boolean success, List<NavTipModel> list);

        //待办事项读状态
        void onResponseReadTask(boolean success, int type, int taskId);

        //立即发布
        void onResponseReleaseResult(boolean success, int taskId);
    }
}
