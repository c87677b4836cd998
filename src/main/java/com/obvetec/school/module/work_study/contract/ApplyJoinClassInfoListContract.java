package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * @description 申请加入该班信息列表
 */
public interface ApplyJoinClassInfoListContract {
    /**
     * Lists the applications to one class page by page, and answers them.
     */
    interface Presenter {
        void doRequestApplyInfoList(int classId, int page, int pageSize);

        /**
         * status carries the decision.
         */
        void doRequestAgreeOrRefuseApply(int applyId, int status);
    }

    interface MvpView extends IMvpView {
        void onResponseApplyInfoList(List<ApplyInfoModel> applyInfoModelList, boolean isRefresh, boolean isSuccess);

        /**
         * Returns the apply id with the flag so the view can tell which application was decided.
         */
        void onResponseAgreeOrRefuseResult(boolean success, int applyId, int status);
    }
}
