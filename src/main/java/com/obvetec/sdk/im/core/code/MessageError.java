package com.obvetec.sdk.im.core.code;

/**
 * 消息结果错误
 */
public class MessageError {
    /**
     * 操作失败
     */
    public final static int CODE_ERROR_FAILURE=1;
    /**
     * 参数错误
     */
    public final static int CODE_ERROR_ARGUMENT =2;
    /**
     * 异步操作超时
     */
    public final static int CODE_ERROR_TIME_OUT=3;
    /**
     * 远程服务不可用
     */
    public final static int CODE_ERROR_SERVICE_UNAVAILABLE=4;
    /**
     * 群成员状态不允许
     */
    public final static int CODE_ERROR_NOT_MEMBER=5;
    /**
     * 用户在黑名单
     */
    public final static int CODE_ERROR_BLACK_LIST=6;
    /**
     * 不是群
     */
    public final static int CODE_ERROR_NOT_GROUP=7;
    /**
     * 发送人不存在
     */
    public final static int CODE_ERROR_USER_NOT_FUND=8;
}
