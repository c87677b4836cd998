package com.obvetec.sdk.im.module.group;

import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.module.group.entity.GroupMemberListModel;
import com.obvetec.sdk.im.module.group.entity.QIMGroupChangedResult;
import com.obvetec.sdk.im.module.group.entity.QIMGroupSettings;

import java.util.List;

/**
 * Group operations of the IM SDK. Every method returns nothing, and results, server failures and
 * argument errors all arrive through the callback. List arguments are documented as possibly empty
 * but never null, so pass an empty list rather than null. The GROUP_LIST_TYPE values 0 to 3 are
 * not parameters of getGroupList here, which takes only page and limit. A null page is sent as 1,
 * and a null limit is omitted from the request.
 */
public interface IGroupManager {

    /***
     * 获取全部群组
     */
    int GROUP_LIST_TYPE_ALL = 0;
    /***
     * 获取自己加入的群组
     */
    int GROUP_LIST_TYPE_NORMAL = 1;
    /***
     * 获取自己管理的群组
     */
    int GROUP_LIST_TYPE_MANAGER = 2;
    /***
     * 获取自己创建的群组
     */
    int GROUP_LIST_TYPE_CREATOR = 3;

    /***
     * 创建群组，memberUserIds 不能为空，可以是一个空列表
     * @param groupInfo
     * @param memberUserIds
     * @param callback
     */
    void createGroup(GroupInfoModel groupInfo, List<String> memberUserIds, IValueCallback<QIMGroupChangedResult> callback);

    /***
     * 更新群组资料，groupInfo 不能为空
     * @param groupInfo
     * @param callback
     */
    void updateGroupInfo(GroupInfoModel groupInfo, IValueCallback<QIMGroupChangedResult> callback);

    /***
     * 设置群组设置项 不能为空
     * @param groupId
     * @param settings
     * @param callback
     */
    void setGroupSettings(String groupId, QIMGroupSettings settings, IValueCallback<QIMGroupChangedResult> callback);

    /***
     * 设置群管理员,isManager  true 添加到管理员权限 false 取消管理员权限  userIds 不能为空，可以是一个空列表
     * @param groupId
     * @param isManager
     * @param userIds
     * @param callback
     */
    void setGroupManager(String groupId, boolean isManager, List<String> userIds, IValueCallback<QIMGroupChangedResult> callback);

    /***
     * 踢出群成员,memberIds 不能为空，可以是一个空列表
     * @param groupId
     * @param memberIds
     * @param callback
     */
    void kickGroupMember(String groupId, List<String> memberIds, IValueCallback<QIMGroupChangedResult> callback);

    /***
     * 邀请群成员,userIds 不能为空，可以是一个空列表
     * @param groupId
     * @param userIds
     * @param callback
     */
    void inviteUserToGroup(String groupId, List<String> userIds, IValueCallback<QIMGroupChangedResult> callback);


    /***
     * 加入群组
     * @param groupId
     * @param userId
     * @param callback
     */
    void joinUserToGroup(String groupId, String userId, IValueCallback<QIMGroupChangedResult> callback);

    /***
     * 改变群主
     * @param groupId
     * @param userId
     * @param callback
     */
    void changeGroupOwner(String groupId, String userId, IValueCallback<QIMGroupChangedResult> callback);


    /***
     * 离开群组 groupId 不能为空
     * @param groupId
     * @param callback
     */
    void leaveGroup(String groupId, IValueCallback<Object> callback);

    /***
     * 解散群组 groupId 不能为空
     * @param groupId
     * @param callback
     */
    void dismissGroup(String groupId, IValueCallback<Object> callback);

    /***
     * 群组列表，page 选填 默认1，limit 选填
     * @param page
     * @param limit
     * @param callback
     */
    void getGroupList(Integer page, Integer limit, IValueCallback<List<GroupInfoModel>> callback);

    /***
     * 根据群组id，获取群信息，groupId 不能为空
     * @param groupId
     * @param callback
     */
    void getGroupInfo(String groupId, IValueCallback<GroupInfoModel> callback);

    /***
     * 获取群成员列表，groupId 不能为空 页码及条数选填
     * page 选填 默认1
     * limit 选填
     * @param groupId
     * @param page
     * @param limit
     * @param callback
     */
    void getGroupMemberList(String groupId, Integer page, Integer limit, IValueCallback<GroupMemberListModel> callback);


}
