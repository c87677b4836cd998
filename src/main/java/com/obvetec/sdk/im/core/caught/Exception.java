/*
 * RuntimeException carrying an int code and its own message. Within this package its name replaces
 * java.lang.Exception, as CaughtExceptionHandler's new Exception(0, ...) relies on.
 */
package com.obvetec.sdk.im.core.caught;

public class Exception extends RuntimeException {

    @Override
    public String getMessage() {
        return message;
    }

    final int code;
    private final String message;

    public Exception(int code, String message, Throwable throwable) {
        super(throwable);
        this.code = code;
        this.message = message;
    }

    /**
     * 错误码
     *
     * @return 错误码
     */
    public int code() {
        return this.code;
    }
}
