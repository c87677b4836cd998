/*
 * Integer action codes that tag what an incoming or outgoing message or command means. They fall
 * into separate numeric bands: 1 to 11 for chat and group events, 20, 100 to 109 for account and
 * message operations, 200 and 201 for push, 1000, and 2000 to 2002 for sync on login or after
 * group changes. Every value is distinct, so a code identifies one action on its own. There is no
 * code 5.
 */
package com.obvetec.sdk.im.core.code;

public class MsgActionType {

    /**
     * Sits apart from the other bands, between the group codes ending at 11 and the 100 series.
     */
    public static final int TYPE_WEB_Online = 20;
    public static final int TYPE_GROUP_LIST_SYNC = 2001; //系统消息群格式更新 刷新群列表
    public static final int TYPE_GROUP_MEMBER_SYNC = 2002; //系统信息群格式更新 刷新群成员

    public static final int TYPE_CHAT = 1; //单聊消息
    public static final int TYPE_GROUP_CHAT = 2; //群聊消息
    public static final int TYPE_SYSTEM_MSG = 3; //系统消息
    public static final int TYPE_GROUP_SYSTEM = 4; //群管理消息
    /**
     * Despite the sync comment, this code shares the low 1 to 11 band rather than the 2000 series.
     */
    public static final int TYPE_OFFLINE_MSG_SYNC = 6; //系统消息群格式更新 离线消息同步辅助消息
    public static final int TYPE_QUIT_GROUP = 7; //退出群
    public static final int TYPE_DISMISS_GROUP = 8; //解散群
    public static final int TYPE_CREATE_GROUP = 9; //创建群
    public static final int TYPE_INVITE_JOIN_GROUP = 10; //邀请加入群
    public static final int TYPE_KICK_GROUP_MEMBER = 11; //踢群成员
    public static final int TYPE_logout = 100;
    public static final int TYPE_logoutWeb = 101;
    public static final int TYPE_recall = 102;
    public static final int TYPE_clearMsg = 103;
    public static final int TYPE_GET_chatHistory = 104;
    public static final int TYPE_GET_groupChatHistory = 105;
    public static final int TYPE_MSG_READ = 106;
    public static final int TYPE_pushMessage = 107;   //推送消息
    public static final int TYPE_diySysMessage = 108;   //客户自定义消息
    public static final int TYPE_CLEAR_ALL_MSG = 109;

    public static final int TYPE_MESSAGE_PUSH_RECEIVE = 200;
    public static final int TYPE_MESSAGE_PUSH_SEND = 201;


    /**
     * Together with 2001 and 2002 it forms the sync band, although it is declared after them.
     */
    public static final int TYPE_OFFLINE_SESSION_SYNC = 2000; //系统消息群格式更新 登录时
    public static final int TYPE_bind = 1000;
}
