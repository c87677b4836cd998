/*
 * Retrofit declarations for group endpoints under api_chat/group: leaving a group, listing groups
 * and listing a group's members. Each posts a raw Map as the request body and emits one Single
 * result.
 */
package com.obvetec.sdk.im.repository.remote;

import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.module.group.entity.GroupMemberListModel;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * getGroupList decodes the response straight into a List of GroupInfoModel, while memberList
 * decodes into a wrapper model.
 */
public interface RemoteMqttRepository {
    /**
     * 主动退群
     */
    @POST("api_chat/group/quitGroup")
    Single<Object> applyQuitGroup(@Body Map map);

    /**
     * 获取群列表
     */
    @POST("api_chat/group/groupList")
    Single<List<GroupInfoModel>> getGroupList(@Body Map map);

    /**
     * 获取群成员信息
     */
    @POST("api_chat/group/memberList")
    Single<GroupMemberListModel> getGroupMemberList(@Body Map map);

}
