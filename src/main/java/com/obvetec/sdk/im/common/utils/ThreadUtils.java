package com.obvetec.sdk.im.common.utils;

import android.os.Looper;

public class ThreadUtils {

    /**
     * True when called on the main (UI) thread.
     */
    public static boolean isMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
