package com.obvetec.sdk.base.network.http.exception;

/**
 * The server answered with a business code other than 200, e.g. 103 (login expired) or 104
 * (logged in elsewhere).
 */
public class HttpResponseException extends RuntimeException {

    private final int code;
    private final String serverMessage;

    public HttpResponseException(int code, String serverMessage) {
        super(serverMessage);
        this.code = code;
        this.serverMessage = serverMessage;
    }

    public int code() {
        return code;
    }

    public String serverMessage() {
        return serverMessage;
    }
}
