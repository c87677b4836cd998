/*
 * Fills point with the pixel size of the activity's default display, as returned by
 * Display.getSize.
 */
package com.obvetec.sdk.doodle;

import android.app.Activity;
import android.graphics.Point;

public class Windows {
    public static void getWindowWidthAndHeight(Activity activity, Point point) {
        activity.getWindowManager().getDefaultDisplay().getSize(point);
    }
}
