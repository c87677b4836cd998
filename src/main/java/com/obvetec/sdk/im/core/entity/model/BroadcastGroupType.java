/*
 * Integer codes for group-change broadcasts, such as owner transfer, invites, renames, removals,
 * leaving, joining, notice, nickname and avatar changes. The values are not contiguous: 1 to 7,
 * then 40, 70, 80 and 100. Code cannot treat them as a dense index range.
 */
package com.obvetec.sdk.im.core.entity.model;

public interface BroadcastGroupType {

    /**
     * 群主转让
     */
    int GROUP_OWNER_CHANGE = 1;

    /**
     * 邀请新成员
     */
    int TYPE_INVITER_MEMBER = 2;

    /**
     * 群名称修改
     */
    int TYPE_GROUP_CHANGE_NAME = 3;

    /**
     * 移除成员
     */
    int TYPE_MEMBER_REMOVE = 4;

    /**
     * 删除群
     */
    int TYPE_DELETE_GROUP = 5;

    /**
     * 管理员变动
     */
    int GROUP_MANAGER_CHANGE = 6;

    /**
     * 群成员离开
     */
    int TYPE_MEMBER_LEAVE = 7;

    /**
     * 群成员群内昵称变更
     */
    int TYPE_GROUP_CHANGE_NICKNAME_IN_GROUP = 40;

    /**
     * 群成员群内修改新的公告
     */
    int TYPE_GROUP_CHANGE_NOTICE = 70;

    /**
     * 群成员加群
     */
    int TYPE_MEMBER_JOIN = 80;

    /**
     * 群成员改变群头像
     */
    int TYPE_GROUP_CHANGE_AVATAR = 100;
}
