package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * 考试成绩
 */

public interface AchievementListContract {

    /**
     * Paged request: page and pageSize pick the slice of results for one exam.
     */
    interface Presenter {

        /**
         * 请求考试成绩列表
         *
         * @param examId   考试ID
         * @param page     页码
         * @param pageSize 每页数量
         */
        void doRequestAchievementList(int examId, int page, int pageSize);

    }

    /**
     * Receives one page. Once isEnd is true, no further page should be requested.
     */
    interface MvpView extends IMvpView {

        /**
         * 响应考试成绩列表
         *
         * @param info    成绩信息
         * @param success 是否成功
         * @param isEnd   是否最后一页
         */
        void onResponseAchievementList(List<AchievementInfo> info, boolean success,
                                       boolean isEnd);
    }
}
