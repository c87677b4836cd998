/*
 * Declares a request for the subjects of one exam and the view callback that receives them with a
 * success flag.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.ExamSubjectModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

public interface ExamSubjectContract {

    interface Presenter {
        //请求科目列表
        void doRequestExamSubject(int examId);
    }

    interface MvpView extends IMvpView {
        //返回科目列表
        void onResponseExamSubject(List<ExamSubjectModel> subjects, boolean success);
    }
}
