package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.AchievementDetailModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * 考试成绩详情
 */

public interface AchievementDetailContract {

    /**
     * Asked for one subject's result, named by exam, class and subject ids.
     */
    interface Presenter {

        /**
         * 请求考试成绩详情
         *
         * @param examId    考试ID
         * @param classId   班级ID
         * @param subjectId 学科ID
         */
        void doRequestAchievementDetail(int examId, int classId, int subjectId);

    }

    /**
     * The detail arrives with a success flag that tells a failed request apart from a loaded one.
     */
    interface MvpView extends IMvpView {

        /**
         * 响应考试成绩详情
         *
         * @param response 成绩详情model
         * @param success  是否成功
         */
        void onResponseAchievementDetail(AchievementDetailModel response, boolean success);

    }
}
