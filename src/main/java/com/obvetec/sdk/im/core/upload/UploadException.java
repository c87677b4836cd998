/*
 * Unchecked exception handed to UploadListener.onError, wrapping either a cause or a plain
 * message.
 */
package com.obvetec.sdk.im.core.upload;

public class UploadException extends RuntimeException {

	public UploadException(Throwable cause) {
		super(cause);
	}

	public UploadException(final String message) {
		super(message);
	}
}
