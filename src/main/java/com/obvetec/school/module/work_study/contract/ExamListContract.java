/*
 * Declares a paged exam list request and a publish-now request, with view callbacks for each page
 * and for the published exam.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

public interface ExamListContract {

    /**
     * Paged request for a type, class and subject.
     */
    interface Presenter {
        //请求考试列表
        void doRequestExamList(int type, int classId, int subjectId, int page);

        void doRequestSendNow(int examId);
    }

    interface MvpView extends IMvpView {

        //返回考试列表
        void onResponseExamList(List<ExamInfo> examInfos, boolean isRefresh, boolean isSuccess);

        /**
         * Carries an exam id, the same kind of value that doRequestSendNow takes.
         */
        void onResponseSendNow(int examId);
    }
}
