/*
 * Pairs a view that shows contact search results with a presenter that searches by a single input
 * string.
 */
package com.obvetec.sdk.im.module.contact.contract;

import com.obvetec.sdk.base.mvp.IMvpView;
import com.obvetec.sdk.im.repository.model.SearchContactModel;

import java.util.List;

public interface AddFriendContract {
    interface MvpView extends IMvpView {

        void showFriendList(List<SearchContactModel> list);
    }

    interface Presenter {

        void getData(String account);
    }
}
