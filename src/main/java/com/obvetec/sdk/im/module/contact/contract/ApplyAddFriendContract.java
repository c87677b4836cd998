/*
 * Pairs a view that receives the result of a friend request with a presenter that sends one from a
 * target id, a type, a name and a remark.
 */
package com.obvetec.sdk.im.module.contact.contract;

import com.obvetec.sdk.base.mvp.IMvpView;
import com.obvetec.sdk.im.repository.model.ApplyResultModel;

public interface ApplyAddFriendContract {
    interface MvpView extends IMvpView {

        void onResponseApply(ApplyResultModel applyResultModel);

    }

    interface Presenter {

        void applyAddFriend(String imId, int type, String name, String remark);
    }
}
