/*
 * Each method reads from the given context's resources with nothing cached, so every call sees the
 * current display metrics.
 */
package com.obvetec.sdk.base.utils.device;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and status bar height in pixels.
 */
public class QMUIDisplayHelper {

    private QMUIDisplayHelper() {
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The system's status_bar_height dimension, or 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which is mapped to 0 pixels rather than
        // passed to a lookup that would throw.
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
