/*
 * Immutable error description, the type passed to onError in ICallback and IValueCallback. It
 * holds a local code and message, plus an optional remote code, remote message and cause.
 * Instances come only from common() or from the Builder, which ErrorInfoFactory fills step by
 * step.
 */
package com.obvetec.sdk.im.core.caught;

public final class ErrorInfo {


    private final int code;


    private final String message;


    /**
     * Only toString exposes remoteCode, remoteMessage and cause; getters exist just for code and
     * message.
     */
    private final int remoteCode;


    private final String remoteMessage;


    private final Throwable cause;

    private ErrorInfo(final int code,
            final String message,
            final int remoteCode,
            final String remoteMessage,
            final Throwable cause) {
        this.code = code;
        this.message = message;
        this.remoteCode = remoteCode;
        this.remoteMessage = remoteMessage;
        this.cause = cause;
    }


    /**
     * Gives fixed values: code 1, an empty message, remote code -1, an empty remote message and no
     * cause.
     */
    public static ErrorInfo common() {

        return new ErrorInfo(1, "", -1, "", null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "QIMErrorInfo{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", remoteCode=" + remoteCode +
                ", remoteMessage=" + remoteMessage +
                ", cause=" + cause +
                '}';
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fields left unset keep Java defaults, so build() then gives code 0, remote code 0 and null
     * strings, unlike common(). Each setter overwrites, so the last call wins, and
     * ErrorInfoFactory relies on this when it replaces a default code.
     */
    public static class Builder {
        private int code;
        private String message;
        private int remoteCode;
        private String remoteMessage;
        private Throwable cause;

        private Builder() {
        }

        public Builder setCode(final int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        public Builder setRemoteCode(final int remoteCode) {
            this.remoteCode = remoteCode;
            return this;
        }


        public Builder setRemoteMessage(final String remoteMessage) {
            this.remoteMessage = remoteMessage;
            return this;
        }

        public Builder setCause(final Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * Each call makes a new ErrorInfo from the current values, so one Builder can produce
         * several instances.
         */
        public ErrorInfo build() {
            return new ErrorInfo(
                    code,
                    message,
                    remoteCode,
                    remoteMessage,
                    cause
            );
        }
    }
}
