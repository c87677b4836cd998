package com.obvetec.school.module.work_study.contract;

import com.obvetec.sdk.base.mvp.IMvpView;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import java.util.List;

/**
 * 选择群成员联系人
 */

public interface SelectClassMembersContract {
    interface Presenter {
        /**
         * groupId is a String here, unlike the int ids in the other contracts.
         */
        void doRequestData(String groupId);
    }

    interface MvpView extends IMvpView {
        void onResponseData(boolean success, List<GroupMemberJoinResult> data);
    }
}
