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
         * Paged by page and pageSize, with status passed for the class.
         */
        void getHomeWorkList(int classId, int page, int pageSize, int status);

        //立即发布
        void doRequestSendNow(HomeworkInfo info);
    }

    interface MvpView extends IMvpView {
        void showHomeWorkList(List<HomeworkInfo> list, boolean isSuccess, boolean isEnd);

        /**
         * Reports the class id with the result, not the homework id.
         */
        void onResponseReleaseResult(boolean success, int classId);
    }
}
