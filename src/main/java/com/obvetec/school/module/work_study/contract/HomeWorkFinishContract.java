package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * 已完成
 */

public interface HomeWorkFinishContract {
    interface Presenter {
        /**
         * No page number is passed, yet the view still gets an isEnd flag.
         */
        void getFinishData(int homeworkId);
    }

    interface MvpView extends IMvpView {
        void showFinishList(HomeWorkCompleteModel data, boolean isSuccess, boolean isEnd);
    }
}
