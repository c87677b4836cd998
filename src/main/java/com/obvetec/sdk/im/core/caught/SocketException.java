/*
 * Unchecked socket failure holding an int code, which ErrorInfoFactory compares with SocketCode
 * values, and a text. For server failure responses it also holds the SocketResponse that
 * ErrorInfoFactory reads.
 */
package com.obvetec.sdk.im.core.caught;

import com.obvetec.sdk.im.common.SocketCode;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;

public final class SocketException extends RuntimeException {

    private int code;

    private String message;

    private final SocketResponse response;

    public SocketException(int code, String message, SocketResponse response, Throwable e) {
        super(e);
        this.code = code;
        this.message = message;
        this.response = response;
    }

    /**
     * 错误码
     *
     * @return 错误码
     */
    public int code() {
        return this.code;
    }

    /**
     * Returns the text given at construction. getMessage is not overridden and reports the wrapped
     * cause instead; the valueOf methods pass no cause, so for them getMessage returns null.
     */
    public String message() {
        return this.message;
    }

    public SocketResponse response() {
        return response;
    }


    public static SocketException valueOf(int code) {
        return valueOf(code, "");
    }

    /**
     * Creates an exception with no response and no cause, and turns a null message into an empty
     * string.
     */
    public static SocketException valueOf(int code, String message) {
        return new SocketException(code, null == message ? "" : message, null, null);
    }

    /**
     * Fixes the code to ERROR_RESPONSE_FAIL_MESSAGE, the one case in which ErrorInfoFactory reads
     * response().
     */
    public static SocketException valueOf(SocketResponse response) {
        return new SocketException(SocketCode.ERROR_RESPONSE_FAIL_MESSAGE, "server send msg error", response, null);
    }

}
