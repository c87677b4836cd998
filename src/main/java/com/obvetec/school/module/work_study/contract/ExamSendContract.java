package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface ExamSendContract {

    /**
     * Start, end and request-end times are long values. groupId is a string while classId is an
     * int.
     */
    interface Presenter {
        //检索负责人
        void doSearchGroupSize(String keyword);

        //请求考试详情
        void doRequestExamInfo(int examId);

        //请求考试发布
        void doRequestSendExam(String groupId, int classId, int subject_id, String title,
                               String route, int call, long strTime, long endTime, long reqEndTime, int isZb,String info);
    }

    /**
     * backPage leaves the page, and goToExamPage switches the type. Neither passes a result.
     */
    interface MvpView extends IMvpView {
        //加载班级人数
        void onLoadGroupSize(int size);

        //加载考试详情
        void onResponseExamInfo(ExamInfoModel info);

        //返回到上一页
        void backPage();

        //类型切换
        void goToExamPage();
    }
}
