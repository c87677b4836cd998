/*
 * Shared application constants layered on BaseConstant. They include integer codes for
 * class-member selection mode, class list type, self-built class join status and an activity
 * request code. They also include string keys and action names passed between screens, plus a
 * scheme-style prefix for class commands.
 */
package com.obvetec.school.common;

import com.obvetec.sdk.base.common.BaseConstant;

public class Constants extends BaseConstant {

    /**
     * These two codes are not final, so any code can reassign them at runtime and every later
     * reader sees the new value.
     */
    public static int SELECT_CLASS_MEMBERS_SINGLE_TYPE = 0;         // 选择学生成员类型 - 单选
    public static int SELECT_CLASS_MEMBERS_MULTIPLE_TYPE = 1;       // 选择学生成员类型 - 多选

    public static final int EXTRA_CLASS_TYPE_CLASS = 0;             // 班级列表类型 - 班级
    public static final int EXTRA_CLASS_TYPE_SELF_CLASS = 1;        // 班级列表类型 - 自建班

    /**
     * Join status codes start at 1; no status uses 0 here.
     */
    public static final int EXTRA_SELF_CLASS_STATUS_JOIN_SUCCESS = 1;
    public static final int EXTRA_SELF_CLASS_STATUS_JOIN_WAIT = 2;
    public static final int EXTRA_SELF_CLASS_STATUS_JOIN_FAIL = 3;

    /**
     * This request code must differ from any other request code handled by the same activity, or
     * onActivityResult cannot tell the results apart.
     */
    public static final int REQUEST_CODE_SELF_PICTURE = 1001;

    /**
     * Several keys here are non-final static Strings, so a reassignment anywhere changes the key
     * that every sender and receiver uses.
     */
    public static String EXTRA_STRING_CLASSMANNAME = "EXTRA_STRING_CLASSMANNAME";
    public static String EXTRA_SERIALIZABLE_CLASSMANIDLIST = "EXTRA_SERIALIZABLE_CLASSMANIDLIST";
    public static String EXTRA_SERIALIZABLE_CLASSMANNAMELIST = "EXTRA_SERIALIZABLE_CLASSMANNAMELIST";
    public static String EXTRA_LONG_CLASSMANID = "EXTRA_LONG_CLASSMANID";
    public static final String EXTRA_EXAM_CHANGED_PUBLISH_EXAM_ID = "EXTRA_EXAM_CHANGED_PUBLISH_EXAM_ID";
    public static final String ACTION_EXAM_STATUS_PUBLISH = "ACTION_EXAM_STATUS_PUBLISH";
    /**
     * Unlike the other EXTRA_ values, this holds a scheme-style prefix ending in a slash rather
     * than a key name, so text appended to it becomes the last path segment.
     */
    public static String EXTRA_STRING_CLASS_COMMAND = "scheme://school/classid/";
    public static String EXTRA_STRING_READ_NOTICE_CLASSID = "EXTRA_STRING_READ_NOTICE_CLASSID";
    public static String EXTRA_STRING_READ_NOTICE_CLASSTYPE = "EXTRA_STRING_READ_NOTICE_CLASSTYPE";
    public static String EXTRA_STR_CLASS_COMMAND = "EXTRA_STR_CLASS_COMMAND";
    public static String EXTRA_STR_SCANDES = "EXTRA_STR_SCANDES";

    public static String FIRST_LOGIN_TIP = "FIRST_LOGIN_TIP";
    public static String FIRST_LOGIN_AGREE = "FIRST_LOGIN_AGREE";

    public static String ACTION_CLASS_NEW_NOTICE_TIP = "ACTION_CLASS_NEW_NOTICE_TIP";

    public static String SP_LOGIN_ACCOUNT = "SP_LOGIN_ACCOUNT";
    public static String SP_ATTEND_WIFI_AUTH = "SP_ATTEND_WIFI_AUTH";
    public static String SP_ATTEND_LOCATION_AUTH = "SP_ATTEND_LOCATION_AUTH";
    public static String SP_CAPTURE_PERMISSION_SHOW = "SP_CAPTURE_PERMISSION_SHOW";

    public static String SP_INFORMATION_WEB_SITE = "SP_INFORMATION_WEB_SITE";

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
}
