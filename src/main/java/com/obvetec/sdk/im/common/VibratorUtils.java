/*
 * Vibrates the device once for 100 milliseconds, and does nothing when the context or the Vibrator
 * service is null.
 */
package com.obvetec.sdk.im.common;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {
    public static void vibrate(final Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        vibrator.vibrate(100);
    }
}
