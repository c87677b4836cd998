/*
 * Reports exceptions thrown from callback code. Each one is wrapped in this package's own
 * Exception with code 0, then rethrown on the Android main thread when debugging is on, or logged
 * when it is off.
 */
package com.obvetec.sdk.im.core.caught;

import android.os.Handler;
import android.os.Looper;

import com.obvetec.sdk.im.core.utils.CallbackUtils;
import com.obvetec.sdk.im.core.utils.InternalLog;

public class CaughtExceptionHandler {
    private static volatile Handler mainHandler;

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    /**
     * Starts false, so reports are only logged until setDebug(true) is called.
     */
    private static volatile boolean DEBUG;


    public static void handleOutException(String name, Throwable e) {
        Exception exception = new Exception(0, name + " 出现了异常", e);
        if (DEBUG) {
            // Throwing inside the posted Runnable turns the failure into an uncaught exception on
            // the main thread instead of a log entry.
            getMainHandler().post(() -> {
                throw exception;
            });
        } else {
            InternalLog.warn(exception, "SDK回调返回正确的。接入方实现有问题，SDK内部消化");
        }
    }

    private static Handler getMainHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }
        synchronized (CallbackUtils.class) {
            if (null == mainHandler) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }


}
