/*
 * Unchecked wrapper for a cause; ErrorInfoFactory maps it to remote-data codes.
 */
package com.obvetec.sdk.im.core.caught;

public class RemoteDataParseException extends RuntimeException {
    public RemoteDataParseException(final Throwable cause) {
        super(cause);
    }
}
