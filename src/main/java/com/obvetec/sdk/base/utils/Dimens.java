package com.obvetec.sdk.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.obvetec.sdk.base.BaseSdkManager;

public class Dimens {

    private Dimens() {
    }

    /**
     * Uses the app's display metrics, or the system ones before the SDK is initialised.
     */
    public static int dpToPx(float dp) {
        return toPx(metrics(null), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(metrics(context), dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Rounded to the nearest pixel, e.g. 10dp at density 2.75 gives 28px.
     */
    private static int toPx(DisplayMetrics metrics, float dp) {
        return Math.round(dp * metrics.density);
    }

    private static DisplayMetrics metrics(Context context) {
        if (context == null) {
            context = BaseSdkManager.getApp();
        }
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }
}
