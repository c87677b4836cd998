/*
 * Holds one group member row together with contact name, remark and avatar fields, and derives the
 * avatar and names to show. Equality and hashing use groupId plus imId, so two instances for the
 * same member of the same group compare equal.
 */
package com.obvetec.sdk.im.database.po;

import android.text.TextUtils;

import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;

public class GroupMemberJoinResult {
    private String contact_name;
    private String contact_remark;
    private Long id;
    private String imId;
    private String groupId;
    private String nickname;
    private String avatar;
    private String remark;
    private int role;
    private String contact_avatar;
    private int deleteStatus;

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_remark() {
        return contact_remark;
    }

    public void setContact_remark(String contact_remark) {
        this.contact_remark = contact_remark;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns contact_avatar when it is non-empty, else the member's own avatar. setAvatar sets
     * only the latter, and getContact_avatar gives the raw contact value.
     */
    public String getAvatar() {
        if (!TextUtils.isEmpty(contact_avatar)){
            return contact_avatar;
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getContact_avatar() {
        return contact_avatar;
    }

    public void setContact_avatar(String contact_avatar) {
        this.contact_avatar = contact_avatar;
    }

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    /**
     * Compares role with GroupMemberInfoModel's creator constant; isCreatorOrManager below also
     * accepts the manager constant.
     */
    public boolean isCreator() {
        return role == GroupMemberInfoModel.ROLE_CREATOR;
    }

    public boolean isCreatorOrManager() {
        return role == GroupMemberInfoModel.ROLE_CREATOR || role == GroupMemberInfoModel.ROLE_MANAGER;
    }

    /**
     * Checks contact_remark, then remark, then contact_name, and falls back to nickname. For
     * example, an empty contact_remark and remark "Lead" give "Lead".
     */
    public String getShowName(){
        if (!TextUtils.isEmpty(contact_remark)) {
            return contact_remark;
        } else if (!TextUtils.isEmpty(remark)) {
            return remark;
        } else if (!TextUtils.isEmpty(contact_name)) {
            return contact_name;
        }
        return nickname;
    }

    /**
     * Like getShowName but skips contact_remark, so it picks remark, then contact_name, then
     * nickname.
     */
    public String getToGroupName(){
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        } else if (!TextUtils.isEmpty(contact_name)) {
            return contact_name;
        }
        return nickname;
    }

    @Override
    public int hashCode() {
        // Nulls concatenate as "null". For example, groupId "g1" and imId "u2" give "g1u2".
        String unique = "" + groupId + imId;
        return unique.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // True only when groupId and imId are both non-empty and equal on each side. For example,
        // "g1"/"u2" matches "g1"/"u2", but two members with an empty groupId never match.
        if (obj instanceof GroupMemberJoinResult) {
            GroupMemberJoinResult member = (GroupMemberJoinResult) obj;
            if (!TextUtils.isEmpty(groupId) && TextUtils.equals(groupId, member.getGroupId())) {
                if (!TextUtils.isEmpty(imId) && TextUtils.equals(imId, member.getImId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
