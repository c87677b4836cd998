package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * @description 历史编辑记录
 */

public interface ScheduleHistoryListContract {

    /**
     * Paged per class. isRefresh in the response marks the first page.
     */
    interface Presenter {

        /**
         * @description 请求历史记录列表
         */
        void doRequestHistoryList(int classId, int page, int pageSize);

    }

    interface MvpView extends IMvpView {

        /**
         * @description 历史记录列表
         */
        void onResponseHistoryList(List<ScheduleRepRecordModel> list, boolean isRefresh, boolean isSuccess);

    }
}
