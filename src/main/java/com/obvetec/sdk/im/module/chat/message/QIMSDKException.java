/*
 * Unchecked exception that carries an ErrorInfo and takes its message from it; a null ErrorInfo
 * throws NullPointerException in the constructor.
 */
package com.obvetec.sdk.im.module.chat.message;

import com.obvetec.sdk.im.core.caught.ErrorInfo;

public class QIMSDKException extends RuntimeException{

    private ErrorInfo errorInfo;

    public QIMSDKException(final ErrorInfo errorInfo) {
        super(errorInfo.getMessage());
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

}
