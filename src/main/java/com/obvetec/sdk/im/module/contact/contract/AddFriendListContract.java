/*
 * Pairs a view that draws the friend-application list and the result of acting on one application
 * with a presenter that loads the list and handles that action.
 */
package com.obvetec.sdk.im.module.contact.contract;

import androidx.annotation.Nullable;

import com.obvetec.sdk.base.mvp.IMvpView;
import com.obvetec.sdk.im.database.po.ApplyFriendPo;

import java.util.List;

public interface AddFriendListContract {
    interface MvpView extends IMvpView {

        /**
         * The data list mixes header strings and ApplyFriendPo items, and may be null when there
         * is nothing to show.
         */
        void showFriendList(boolean isSuccess, @Nullable List<Object> data);

        void onResponseStatus(boolean isSuccess, int type, ApplyFriendPo model);
    }

    interface Presenter {

        void requestApplyList();

        void onClickApply(ApplyFriendPo model, int type);
    }
}
