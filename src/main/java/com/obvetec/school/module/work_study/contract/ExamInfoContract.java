/*
 * Declares requests to load, publish now and delete one exam by id, and view callbacks for the
 * loaded details, the publish reply and going back.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface ExamInfoContract {

    interface Presenter {
        //请求考试详情
        void doRequestInfo(int examId);

        //请求立即发布
        void doRequestSendNow(int examId);

        //删除考试
        void deleteExam(int examId);
    }

    interface MvpView extends IMvpView {

        //返回考试详情
        void onResponseExamInfo(ExamInfoModel info);

        //返回立即发布
        void onResponseSendNow();

        void backPage();
    }
}
