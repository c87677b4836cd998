package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * 考试成绩
 */

public interface AchievementListContract {

    /**
     * Paged request: page and pageSize pick the slice of results for one class.
     */
    interface Presenter {

        /**
         * 请求考试成绩列表
         *
         * @param classId  班级ID
         * @param page     页码
         * @param pageSize 每页数量
         */
        void doRequestAchievementList(int classId, int page, int pageSize);

    }

    /**
     * Receives one page. isRefresh is true for the first page.
     */
    interface MvpView extends IMvpView {

        /**
         * 响应考试成绩列表
         *
         * @param info      成绩信息
         * @param isRefresh 是否第一页
         * @param isSuccess 是否成功
         */
        void onResponseAchievementList(List<AchievementInfo> info, boolean isRefresh,
                                       boolean isSuccess);
    }
}
