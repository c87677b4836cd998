/*
 * Mutable holder for a group change: the group record, a member list and the operator member,
 * which Gson maps from the group_info, member_list and current_operator keys. subType has no
 * SerializedName, so it binds to a key named subType or is filled through setSubType.
 */
package com.obvetec.sdk.im.core.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BroadcastGroupChangedModel {

    @SerializedName("group_info")
    private GroupInfoModel groupInfo;

    @SerializedName("member_list")
    private List<GroupMemberInfoModel> memberList;

    @SerializedName("current_operator")
    private GroupMemberInfoModel operator;

    private int subType;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public GroupInfoModel getGroupInfo() {
        return groupInfo;
    }

    public List<GroupMemberInfoModel> getMemberList() {
        return memberList;
    }

    public GroupMemberInfoModel getOperator() {
        return operator;
    }

    public void setGroupInfo(GroupInfoModel groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setMemberList(List<GroupMemberInfoModel> memberList) {
        this.memberList = memberList;
    }

    public void setOperator(GroupMemberInfoModel operator) {
        this.operator = operator;
    }

    /**
     * Prints the three mapped fields under the label QIMBroadcastGroupChangedContent and leaves
     * out subType.
     */
    @Override
    public String toString() {
        return "QIMBroadcastGroupChangedContent{" +
                "groupInfo=" + groupInfo +
                ", memberList=" + memberList +
                ", operator=" + operator +
                '}';
    }
}
