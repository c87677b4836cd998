/*
 * Declares a request that changes the class leader to the member with the given user id, and a
 * callback reporting success.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

/**
 * @description 权限交接
 */
public interface PermissionTransferContract {

    interface Presenter {

        /**
         * @description 权限交接
         */
        void doRequestChangeLeader(int classId, int userId);

    }

    interface MvpView extends IMvpView {

        /**
         * @description 权限交接返回
         */
        void doResponseChangeLeader(boolean success);

    }
}
