package com.obvetec.sdk.im.core.entity.model;

/**
 * 自定义消息类型
 */
public interface BroadcastCustomerType {

    /*领取设备信息*/
    int GUARDIAN_REP_DEVICE_INFO = -1;

    /**
     * 加好友
     * 申请
     */
    int ADD_FRIENDS_APPLY = 1;

    /**
     * 加好友
     * 同意
     */
    int ADD_FRIENDS_AGREE = 2;

    /**
     * 加好友
     * 拒绝
     */
    int ADD_FRIENDS_REFUSE = 3;

    /*推送作业*/
    int STUDY_PUBLISH_HOMEWORK = 101;

    /*推送考试*/
    int STUDY_PUBLISH_EXAM = 102;

    /*推送成绩*/
    int STUDY_PUBLISH_ACHIEVEMENT = 103;

    /*推送课程表*/
    int STUDY_SCHEDULE = 104;

    /*删除二级监护人*/
    int STUDY_DELETE_SECONDARY_GUARDIAN = 200;

    /*同步自己监护列表*/
    int STUDY_UPDATE_GUARDIAN_LIST = 300;

    /*申请加入班级成功(教育)*/
    int CLASS_MANAGE_JOIN_SUCCESS = 501;

    /*申请加入班级(教育)*/
    int CLASS_MANAGE_APPLY_JOIN = 502;

    /*申请加入班级，拒绝加入班级(教育)*/
    int CLASS_MANAGE_APPLY_REJECT = 503;

    /*申请加入班级，同意加入班级(教育)*/
    int CLASS_MANAGE_APPLY_AGREE = 504;

    /*解散班级(教育)*/
    int CLASS_MANAGE_DISBAND = 505;

    /*退出班级(教育)*/
    int CLASS_MANAGE_EXIT = 506;

    /*修改班级名称(教育)*/
    int CLASS_MANAGE_EDIT_CLASS_NAME = 507;

}
