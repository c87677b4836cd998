package com.obvetec.sdk.im.database.po;

/**
 * A contact as listed for a group: groupId is that group's id when the contact is a live member
 * of it, otherwise null.
 */
public class GroupContactPO extends ContactPO {
    private String groupId;

    public GroupContactPO() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
