package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * @description 申请加入班级
 */
public interface ApplyJoinClassContract {
    /**
     * Searching by the entered string and applying with a class id and a teacher name are separate
     * requests.
     */
    interface Presenter {
        //申请入班
        void doRequestApplyJoinClass(int classId, String teacherName);

        //搜索班级
        void doRequestSearchClass(String command);
    }

    /**
     * Each response carries a success flag. Only the search hands back data.
     */
    interface MvpView extends IMvpView {
        //申请入班响应
        void doResponseApplyJoinClass(boolean success);

        //搜索班级响应
        void onResponseSearchClass(SelfClassModel model, boolean success);
    }
}
