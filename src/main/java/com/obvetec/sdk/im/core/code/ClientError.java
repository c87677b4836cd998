package com.obvetec.sdk.im.core.code;

/**
 * 客户端错误码
 */
public class ClientError {
    /**
     * 操作失败
     */
    public final static int CODE_ERROR_FAILURE =1;
    /**
     * 请求取消
     */
    public final static int ERROR_REQUEST_CANCEL =2;
}
