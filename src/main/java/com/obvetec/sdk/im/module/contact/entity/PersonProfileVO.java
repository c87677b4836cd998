/*
 * Bundles a self flag with a contact record, a friend-application record and a group-member record
 * for one person. The accessors do no checks, so an unset record stays null and isSelf starts as
 * false.
 */
package com.obvetec.sdk.im.module.contact.entity;

import com.obvetec.sdk.im.database.po.ApplyFriendPo;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupMemberPO;

public class PersonProfileVO {

    private boolean isSelf;

    private ContactPO contactPO;

    private ApplyFriendPo applyFriendPo;

    private GroupMemberPO memberInfo;

    public GroupMemberPO getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(GroupMemberPO memberInfo) {
        this.memberInfo = memberInfo;
    }

    public ApplyFriendPo getApplyFriendPo() {
        return applyFriendPo;
    }

    public void setApplyFriendPo(ApplyFriendPo applyFriendPo) {
        this.applyFriendPo = applyFriendPo;
    }

    public ContactPO getContactPO() {
        return contactPO;
    }

    public void setContactPO(ContactPO contactPO) {
        this.contactPO = contactPO;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }
}
