package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface HomeWorkSendContract {

    /**
     * The dates are long values. file, groupId and link are strings, and call, isZb and checkRank
     * are ints.
     */
    interface Presenter {
        //检索负责人
        void doSearchGroupSize(String keyword);

        //请求作业详情
        void doRequestHomeWorkInfo(int homeWorkId);

        //请求作业发布
        void doRequestSendHomeWork(String file, int classId, int courseId, String title,
                                   String groupId, long startDate, long endDate, int isZb,
                                   String content, int checkRank, int call, String link);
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
