/*
 * Reports the screen height and the pixel height of an on-screen navigation bar. The bar height
 * comes from the platform's navigation_bar_height dimension, but only once hasNavigationBar has
 * decided a bar exists. That check compares the display's real and app sizes first, then reads the
 * platform's config_showNavigationBar flag, and finally looks for the absence of menu and back
 * keys.
 */
package com.obvetec.sdk.base.utils.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class QMUIDeviceHelper {

    private QMUIDeviceHelper() {
    }

    public static int getScreenHeight(Context context) {
        return QMUIDisplayHelper.getScreenHeight(context);
    }

    /**
     * Height of the on-screen navigation bar, or 0 when the device has hardware keys instead.
     */
    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // An unknown resource name yields id 0, which is mapped to 0 pixels instead of a lookup
        // that would throw.
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    private static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // A real display taller or wider than the app area means a bar takes the difference.
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            if (realSize.y != size.y || realSize.x != size.x) {
                return true;
            }
            // For an activity, equal sizes are taken as proof that there is no bar. Other contexts
            // fall through to the resource and key checks.
            if (context instanceof Activity) {
                return false;
            }
        }
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resId > 0) {
            return resources.getBoolean(resId);
        }
        // As a last resort, a bar is assumed only when the device has neither a permanent menu key
        // nor a back key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
