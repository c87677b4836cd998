package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface ExamSendContract {

    /**
     * Release, start and end times are long values. examId is a string while classId is an
     * int.
     */
    interface Presenter {
        //查询班级人数
        void doSearchGroupSize(String friendGroupId);

        //请求考试详情
        void doRequestExamInfo(int examId);

        //请求考试发布
        void doRequestSendExam(String examId, int subjectId, int classId, String title,
                               String content, int score, long releaseTime, long startTime, long endTime, int isGroup,String receiverIds);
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
