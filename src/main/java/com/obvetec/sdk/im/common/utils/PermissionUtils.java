package com.obvetec.sdk.im.common.utils;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True when every result of a permission request is granted. An empty result, which Android
     * delivers for a cancelled request, counts as not granted.
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
