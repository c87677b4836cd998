/*
 * Treats a session's remind type as a bit set: bit 1 marks strong message reminders and bit 2
 * marks muted group notifications, so both can be on at once (value 3).
 */
package com.obvetec.sdk.im.module.session.entity;

public class SessionRemindType {
    public static int REMIND_NORMAL = 0;
    public static int REMIND_MSG_STRONG = 1;
    public static int REMIND_GROUP_MUTE_NOTIFICATION = 2;

    public static int addMsgStrong(int remindType){
        remindType |= REMIND_MSG_STRONG;
        return remindType;
    }
    /**
     * OR then XOR clears the bit whatever its prior state: 3 becomes 2, and 2 stays 2.
     */
    public static int removeMsgStrong(int remindType){
        remindType |= REMIND_MSG_STRONG;
        remindType ^= REMIND_MSG_STRONG;
        return remindType;
    }
    public static boolean isMsgStrong(int remindType){
        return (remindType & REMIND_MSG_STRONG) == REMIND_MSG_STRONG;
    }

    public static int addGroupMuteNotification(int remindType){
        remindType |= REMIND_GROUP_MUTE_NOTIFICATION;
        return remindType;
    }
    public static int removeGroupMuteNotification(int remindType){
        remindType |= REMIND_GROUP_MUTE_NOTIFICATION;
        remindType ^= REMIND_GROUP_MUTE_NOTIFICATION;
        return remindType;
    }
    /**
     * The session adapter reads this flag to decide whether the mute icon is shown.
     */
    public static boolean isGroupMuteNotification(int remindType){
        return (remindType & REMIND_GROUP_MUTE_NOTIFICATION) == REMIND_GROUP_MUTE_NOTIFICATION;
    }


}
