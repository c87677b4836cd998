package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.ScoreInfo;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * 成绩分析
 */

public interface AchievementReportContract {

    /**
     * The arguments go in the order examId, classId, subjectId, page, pageSize. The doc above
     * lists subjectId before classId.
     */
    interface Presenter {

        /**
         * 请求成绩分析列表
         *
         * @param examId    考试ID
         * @param subjectId 学科ID
         * @param classId   班级ID
         * @param page      页码
         * @param pageSize  每页数量
         */
        void doRequestAchievementReportList(int examId, int classId, int subjectId, int page, int pageSize);

    }

    /**
     * Same paging rule as the list: isRefresh marks the first page.
     */
    interface MvpView extends IMvpView {

        /**
         * 响应成绩分析列表
         *
         * @param info      成绩信息
         * @param isRefresh 是否为第一页
         * @param isSuccess 是否成功
         */
        void onResponseAchievementReportList(List<ScoreInfo> info, boolean isRefresh, boolean isSuccess);
    }
}
