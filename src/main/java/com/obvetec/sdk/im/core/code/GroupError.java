package com.obvetec.sdk.im.core.code;

/**
 * 群组错误
 */
public class GroupError {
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
     * 调用取消
     */
    public final static int CODE_ERROR_CANCEL=5;
    /**
     * 群成员状态不允许
     */
    public final static int CODE_ERROR_GROUP_MEMBER=6;
    /**
     * 远程事件错误
     */
    public final static int CODE_ERROR_REMOTE_DATA=7;
}
