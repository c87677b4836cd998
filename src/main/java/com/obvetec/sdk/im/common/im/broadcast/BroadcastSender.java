/*
 * Builds the intents for group and friend request changes and posts them as local in-process
 * broadcasts through AppBroadcastManager. Group events carry the group id under the "groupId"
 * extra; the friend request event carries no extras.
 */
package com.obvetec.sdk.im.common.im.broadcast;

import android.content.Intent;

/**
 * im广播发送
 */
public class BroadcastSender {

    /**
     * 群成员改变了
     */
    public static void sendGroupMemberChanged(String groupId) {
        Intent intent = new Intent(AppBroadcastManager.ACTION_GROUP_MEMBER_CHANGED);
        // A null id is swapped for a non-null string so receivers that read "groupId" never get
        // null.
        intent.putExtra("groupId", groupId == null ? "" : groupId);
        AppBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 群资料改变了
     */
    public static void sendGroupInfoChanged(String groupId) {
        Intent intent = new Intent(AppBroadcastManager.ACTION_GROUP_INFO_CHANGED);
        intent.putExtra("groupId", groupId == null ? "" : groupId);
        AppBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 管理员改变了
     */
    public static void sendGroupManagerChanged(String groupId) {
        Intent intent = new Intent(AppBroadcastManager.ACTION_GROUP_ADMINISTRATOR_CHANGED);
        intent.putExtra("groupId", groupId == null ? "" : groupId);
        AppBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 好友申请变化
     */
    public static void sendFriendChanageBroadcast() {
        // Receivers get only the action and must reload whatever data they show.
        Intent intent = new Intent(AppBroadcastManager.ACTION_APPLY_FRIENDS_CHANGE);
        AppBroadcastManager.sendBroadcast(intent);
    }

}
