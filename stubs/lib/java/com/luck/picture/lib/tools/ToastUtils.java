// Stand-in for the picture selector library's ToastUtils (the customised 2.x is not served by
// any registry).
package com.luck.picture.lib.tools;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Short toast; must be called on the UI thread.
     */
    public static void s(Context context, String s) {
        Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }
}
