/*
 * Holds one group's detail data in a single mutable object: the group's stored record, its member
 * rows, the current user's own member row and a top flag. All are plain get/set fields with no
 * checks.
 */
package com.obvetec.sdk.im.module.group.entity;

import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import java.util.List;

public class GroupInfoVO {
    /*群组基本信息*/
    private GroupInfoPo groupInfo;
    /*群组成员信息*/
    private List<GroupMemberJoinResult> memberList;
    /*我在群组中的信息*/
    private GroupMemberJoinResult mine;
    /**
     * Stays false until setTop is called, and the object fields stay null until set. Nothing keeps
     * mine in step with memberList.
     */
    private boolean isTop;


    //-------------------------get/set-------------------------

    public GroupInfoPo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfoPo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public GroupMemberJoinResult getMine() {
        return mine;
    }

    public void setMine(GroupMemberJoinResult mine) {
        this.mine = mine;
    }

    public List<GroupMemberJoinResult> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<GroupMemberJoinResult> memberList) {
        this.memberList = memberList;
    }


    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }
}
