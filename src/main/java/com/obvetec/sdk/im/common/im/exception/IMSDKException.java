package com.obvetec.sdk.im.common.im.exception;

import com.obvetec.sdk.im.core.caught.ErrorInfo;

/**
 * Carries an IM SDK error into an Rx stream. The exception message is the error's message.
 */
public class IMSDKException extends RuntimeException {

    public IMSDKException(ErrorInfo errorInfo) {
        super(errorInfo == null ? "" : errorInfo.getMessage());
    }
}
