/*
 * Declares a paged request for one class's score list and the view callback that receives each
 * page.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.base.model.ClassScoreModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

public interface ClassScoreListContract {

    interface Presenter {
        void getScoreList(int classId, int page, int pageSize);
    }

    interface MvpView extends IMvpView {
        /**
         * This paging callback reports isEnd rather than isRefresh.
         */
        void showScoreList(List<ClassScoreModel> list, boolean success, boolean isEnd);

    }
}
