/*
 * Integer error codes for socket, request, response, login and signature-expiry failures. The
 * values run from 1, then 4 through 16 with no entry for 2 or 3, and each is a public static final
 * int meant to be compared by value.
 */
package com.obvetec.sdk.im.common;

public class SocketCode {
    public static final int ERROR_COMMON = 1;
    public static final int ERROR_SOCKET_DISCONNECT = 4;
    public static final int ERROR_SOCKET_NOT_RESPONSE = 5;
    public static final int ERROR_SOCKET_CONNECT_TIME_OUT = 6;//连接超时
    public static final int ERROR_REQUEST_TIME_OUT = 7;
    public static final int ERROR_REQUEST_CANCEL = 8;
    public static final int ERROR_SERVER_UNCONNECTED = 9;
    public static final int ERROR_NETWORK_UNAVAILABLE = 10;
    public static final int ERROR_RESPONSE_FAIL_MESSAGE = 11;
    public static final int ERROR_RESPONSE_BODY = 12;
    public static final int ERROR_USER_SIG_EXPIRED = 13;//过期
    public static final int ERROR_LOGIN = 14;
    public static final int ERROR_REQUEST_COLLISION = 15;
    /**
     * Separate from ERROR_SOCKET_CONNECT_TIME_OUT (6), even though both describe connection
     * timeouts.
     */
    public static final int ERROR_CONNECT_TIME_OUT = 16;

}
