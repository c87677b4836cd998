package com.obvetec.sdk.base.network.http.exception;

import okhttp3.ResponseBody;

/**
 * The reply body was empty or not a valid envelope. It carries no cause, so listeners that
 * unwrap one cause level still see this exception.
 */
public class ConvertResponseBodyException extends RuntimeException {

    private final String errorMsg;
    private final transient ResponseBody responseBody;

    public ConvertResponseBodyException(String errorMsg, ResponseBody responseBody) {
        super(errorMsg);
        this.errorMsg = errorMsg;
        this.responseBody = responseBody;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
