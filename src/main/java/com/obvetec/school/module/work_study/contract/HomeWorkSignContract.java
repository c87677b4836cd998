/*
 * Declares a request for one homework's sign records and the view callback that shows them with
 * success and end-of-list flags.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.base.model.HomeWorkSignModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * 签收管理
 */

public interface HomeWorkSignContract {
    interface Presenter {
        void getSignDate(int homeworkId);
    }

    interface MvpView extends IMvpView {
        void showStudentList(HomeWorkSignModel data, boolean isSuccess, boolean isEnd);
    }
}
