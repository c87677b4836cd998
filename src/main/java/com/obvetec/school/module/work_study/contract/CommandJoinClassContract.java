/*
 * Declares a class search by an entered string and the view callback that returns the found class
 * with a success flag.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface CommandJoinClassContract {
    interface Presenter {
        //根据班级码搜索出班级
        void doRequestSearchClass(String command);
    }

    interface MvpView extends IMvpView {
        //搜索班级响应
        void onResponseSearchClass(SelfClassModel model, boolean success);
    }
}
