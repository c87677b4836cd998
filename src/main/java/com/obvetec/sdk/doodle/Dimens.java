package com.obvetec.sdk.doodle;

import android.content.Context;

final class Dimens {

    private Dimens() {
    }

    /**
     * Converts dp to whole pixels, rounded to the nearest (1.5 dp at density 2 gives 3 px).
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }
}
