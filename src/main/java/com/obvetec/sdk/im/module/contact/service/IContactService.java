/*
 * Declares the contact operations the SDK exposes: single-contact lookup, the contact list, person
 * profiles, the friend-application list and count, and the accept, refuse and add calls, plus
 * delete, remark and search. Every method except the contact list returns an RxJava Single.
 */
package com.obvetec.sdk.im.module.contact.service;

import androidx.lifecycle.LiveData;

import com.obvetec.sdk.im.database.po.ApplyFriendPo;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.contact.entity.PersonProfileVO;
import com.obvetec.sdk.im.repository.model.ApplyResultModel;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface IContactService {

    Single<ContactPO> getContact(String imid);

    Single<ContactPO> getRemoteContactByImId(String imid);

    LiveData<List<ContactPO>> getContactListLiveData();

    /**
     * In ContactService an empty or null groupId skips the group member lookup.
     */
    Single<PersonProfileVO> getPersonProfile(String groupId,
                                             String imid);

    Single<Integer> getApplyCount();

    Single<List<ApplyFriendPo>> getApplyList();

    Single<String> deleteApply(ApplyFriendPo applyFriendPo);

    Single<String> deleteContact(String imid);

    Single<ContactPO> agreeApply(ApplyFriendPo applyDto);

    Single<Object> refuseApply(ApplyFriendPo applyDto);

    Single<String> updateContactRemark(String imid,
                                       String remark);

    Single<ApplyResultModel> addFriendApply(String imid, int source, String reason, String remark);

    Single<ContactPO> searchContactByKeyword(String keyword);
}
