package com.obvetec.sdk.im.module.group.entity;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;

import java.util.List;

/**
 * One page of group members (data of action 2002). An absent "list" key leaves the list null.
 */
public class GroupMemberListModel {

    @SerializedName("list")
    private List<GroupMemberInfoModel> list;

    public List<GroupMemberInfoModel> getList() {
        return list;
    }
}
