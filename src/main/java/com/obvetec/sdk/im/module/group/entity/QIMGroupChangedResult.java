/*
 * Gson-mapped payload for a group change. The JSON keys group_info, member_list and msg_id fill
 * the group model, the member model list and the broadcast id.
 */
package com.obvetec.sdk.im.module.group.entity;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;

import java.util.List;

public class QIMGroupChangedResult {
    @SerializedName(value = "group_info")
    private GroupInfoModel groupInfo;
    @SerializedName(value = "member_list")
    private List<GroupMemberInfoModel> memberList;
    /**
     * The key msg_id lands in the field named broadcastId. Renaming the field keeps the mapping,
     * but changing the annotation value breaks it. Keys absent from the JSON leave their fields
     * null.
     */
    @SerializedName(value = "msg_id")
    private String broadcastId;

    public GroupInfoModel getGroupInfo() {
        return groupInfo;
    }

    public List<GroupMemberInfoModel> getMemberList() {
        return memberList;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setGroupInfo(GroupInfoModel groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setMemberList(List<GroupMemberInfoModel> memberList) {
        this.memberList = memberList;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }
}
