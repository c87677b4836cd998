/*
 * Forwards the contact service's LiveData contact list to the view each time it changes, always
 * flagged as success.
 */
package com.obvetec.sdk.im.module.contact.presenter;

import androidx.lifecycle.Observer;

import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.contact.contract.ContactContract;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import java.util.List;

public class ContactPresenter extends BasePresenter<ContactContract.MvpView> {

    @Override
    public void onStart(ContactContract.MvpView rootView) {
        super.onStart(rootView);
        // mRootView serves as the LifecycleOwner, so delivery follows the view's lifecycle; each
        // onStart call registers another new observer.
        BaseServiceFactory.getInstance().getContactService().getContactListLiveData().observe(mRootView, new Observer<List<ContactPO>>() {
            @Override
            public void onChanged(List<ContactPO> contactPOList) {
                mRootView.onResponseContactList(true, contactPOList);
            }
        });
    }

}
