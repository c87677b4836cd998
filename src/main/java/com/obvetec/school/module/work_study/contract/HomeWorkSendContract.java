package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface HomeWorkSendContract {

    /**
     * The dates are long values. homeworkId, content and attachment are strings, and attachment_type,
     * isGroup and submit_type are ints.
     */
    interface Presenter {
        //查询班级人数
        void doSearchGroupSize(String groupId);

        //请求作业详情
        void doRequestHomeWorkInfo(int homeWorkId);

        //请求作业发布
        void doRequestSendHomeWork(String homeworkId, int subjectId, int classId, String title,
                                   String content, long deadlineTime, long releaseTime, int isGroup,
                                   String friendsIds, int submit_type, int attachment_type, String attachment);
    }

    /**
     * backPage and goToHomeWorkPage only move between pages and pass no result.
     */
    interface MvpView extends IMvpView {
        //加载班级人数
        void onLoadGroupSize(int size);

        //加载作业详情
        void onResponseHomeWorkInfo(HomeworkInfoModel info);

        //返回到上一页
        void backPage();

        //类型切换
        void goToHomeWorkPage();
    }
}
