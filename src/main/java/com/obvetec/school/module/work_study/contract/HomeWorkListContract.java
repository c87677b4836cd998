package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * 作业发布
 */

public interface HomeWorkListContract {
    interface Presenter {
        /**
         * Paged by pageIndex, with subjectId and type passed for the class.
         */
        void getHomeWorkList(int classId, int subjectId, int type, int pageIndex);

        //立即发布
        void doRequestSendNow(HomeworkInfo info);
    }

    interface MvpView extends IMvpView {
        void showHomeWorkList(List<HomeworkInfo> list, boolean isRefresh, boolean isSuccess);

        /**
         * Reports the homework id with the result.
         */
        void onResponseReleaseResult(boolean success, int homeworkId);
    }
}
