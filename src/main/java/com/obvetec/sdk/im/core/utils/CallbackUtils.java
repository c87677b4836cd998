/*
 * Null-tolerant wrappers that call success or error on SDK callbacks. A null callback is ignored.
 * Any Throwable thrown by the callback is passed to CaughtExceptionHandler with a label naming the
 * method, so the caller never sees it.
 */
package com.obvetec.sdk.im.core.utils;

import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.CaughtExceptionHandler;
import com.obvetec.sdk.im.core.caught.ErrorInfo;

public class CallbackUtils {
	public static <T> void success(IValueCallback<T> cb, T data) {
		if (cb == null) {
			return;
		}
		try {
			cb.onSuccess(data);
		} catch (Throwable ex) {
			// The label tells value callbacks apart from plain ones in the handler's report.
			CaughtExceptionHandler.handleOutException("ValueCallback.onSuccess", ex);
		}
	}

	public static <T> void error(IValueCallback<T> cb, ErrorInfo errorInfo) {
		if (cb == null) {
			return;
		}
		try {
			cb.onError(errorInfo);
		} catch (Throwable ex) {
			CaughtExceptionHandler.handleOutException("ValueCallback.onError", ex);
		}
	}

	public static void success(ICallback cb) {
		if (cb == null) {
			return;
		}
		try {
			cb.onSuccess();
		} catch (Throwable ex) {
			CaughtExceptionHandler.handleOutException("Callback.onSuccess", ex);
		}
	}

	public static void error(ICallback cb, ErrorInfo errorInfo) {
		if (cb == null) {
			return;
		}
		try {
			cb.onError(errorInfo);
		} catch (Throwable ex) {
			CaughtExceptionHandler.handleOutException("Callback.onError", ex);
		}
	}
}
