/*
 * Declares the view callback that receives the contact list, with a success flag and a list that
 * may be null.
 */
package com.obvetec.sdk.im.module.contact.contract;

import androidx.annotation.Nullable;

import com.obvetec.sdk.base.mvp.IMvpView;
import com.obvetec.sdk.im.database.po.ContactPO;

import java.util.List;

public interface ContactContract {
    interface MvpView extends IMvpView {

        void onResponseContactList(boolean isSuccess, @Nullable List<ContactPO> list);
    }
}
