/*
 * Renders a view in grayscale by giving it a hardware layer drawn with a shared paint whose color
 * filter has saturation 0.
 */
package com.obvetec.sdk.base.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

public class ViewActiveUtils {
    protected static Paint mPaint = new Paint();

    static {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0); //灰度
        mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public static void setActive(View v){
        v.setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);
    }

}
