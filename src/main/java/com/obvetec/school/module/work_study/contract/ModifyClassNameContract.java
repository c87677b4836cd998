/*
 * Declares a request that renames a class by id, with a view that has only a backPage callback.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * @description 修改群名称
 */
public interface ModifyClassNameContract {
    interface Presenter {
        void doRequestModifyClassName(int classId, String className);
    }

    interface MvpView extends IMvpView {
        void backPage();
    }
}
