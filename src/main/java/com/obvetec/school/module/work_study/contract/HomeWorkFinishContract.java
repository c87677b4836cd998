/*
 * Declares a paged request for finished homework and the view callback that gets each page's data
 * with refresh and success flags.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * 已完成
 */

public interface HomeWorkFinishContract {
    interface Presenter {
        void getFinishData(int pageIndex);
    }

    interface MvpView extends IMvpView {
        void showFinishList(HomeWorkCompleteModel data, boolean isRefresh, boolean isSuccess);
    }
}
