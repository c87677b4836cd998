package com.obvetec.sdk.im.core.utils;

import android.util.Log;

/**
 * Writes to the Android log under one tag. InternalLog decides when to call it.
 */
class Logger {

    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    void debug(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    void info(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * A null throwable logs the message alone.
     */
    void warn(Throwable t, String msg) {
        if (t == null) {
            Log.w(tag, String.valueOf(msg));
        } else {
            Log.w(tag, String.valueOf(msg), t);
        }
    }
}
