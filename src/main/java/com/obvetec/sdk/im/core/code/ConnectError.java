package com.obvetec.sdk.im.core.code;

/**
 * 连接错误码
 */
public class ConnectError {
    /**
     * 连接失败
     */
    public final static int CODE_ERROR_FAILURE=1;
    /**
     * 登录失败
     */
    public final static int CODE_ERROR_LOGIN=2;
    /**
     * 连接超时
     */
    public final static int CODE_ERROR_CONNECT_TIME_OUT=3;
    /**
     * 网络不可用
     */
    public final static int CODE_ERROR_NETWORK_UNAVAILABLE=4;
}
