/*
 * Result codes carried in remote responses. 200 means success, 0 means failure and -1 means the
 * returned format could not be read. Codes 810 to 821 form an unbroken local-error band, and 831
 * sits apart from it. The class is final and only holds constants.
 */
package com.obvetec.sdk.im.core.code;

public final class RemoteCode {

    public static final int CODE_FAIL                  = 0;
    //消息返回码执行成功
    public static final int CODE_OK                    = 200;
    //返回格式错误
    public static final int CODE_UNDEFINE              = -1;

    //客户端错误码
    public static final int CODE_BAD_REQUEST           = 400;
    /**
     * Grouped under the client-error comment, while 401, numerically between 400 and 402, is
     * grouped under server errors.
     */
    public static final int LOGIN_INFO_NO_FUND         = 402;

    //服务端错误码
    public static final int CODE_UNAUTHORIZED          = 401;
    public static final int CODE_SERVICE_UNAVAILABLE   = 503;

    //本地错误码
    public final static int CODE_NOT_BLACK_LIST        = 817;
    public final static int CODE_GROUP_MEMBER          = 818;
    public final static int CODE_GROUP_NOT_FUND        = 819;
    public final static int CODE_EMPTY                 = 820;
    public final static int CODE_DB_ERROR              = 821;

    /**
     * The 810 to 816 codes are declared in descending order after 817 to 821. Together they leave
     * no gap from 810 to 821.
     */
    public final static int CODE_NOT_GROUP_MEMBER      = 815;      //群成员状态不允许   仅支持群聊（群成员，允许聊天，未禁言）
    public final static int CODE_NOT_SERVICE           = 816;      //不是客服
    public final static int CODE_USER_NOT_AUTH         = 814;      //用户没有授权
    public final static int CODE_USER_NOT_FUND         = 813;      //用户不存在
    public final static int CODE_NOT_FRIEND            = 812;      //不是好友
    public final static int CODE_BLACK_LIST            = 811;      //用户在黑名单
    public final static int CODE_ALREAD_EXISTS         = 810;      //已经存在
    /**
     * Lies outside the 810 to 821 band.
     */
    public static final int CODE_DUPLICATE          = 831;      //复制，DUPLICATE

}
