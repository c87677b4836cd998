package com.obvetec.sdk.base.network.http.exception;

/**
 * The envelope was fine, but its data could not be bound to the type the call asked for. It
 * carries no cause, so listeners that unwrap one cause level still see this exception.
 */
public class ConvertResponseBodyResultException extends RuntimeException {

    public ConvertResponseBodyResultException(String message) {
        super(message);
    }
}
