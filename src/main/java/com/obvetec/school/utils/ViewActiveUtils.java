/*
 * Renders a view in grayscale by drawing it through a hardware layer whose paint carries a
 * zero-saturation color filter.
 */
package com.obvetec.school.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

public class ViewActiveUtils {

    public void setActive(View view) {
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        // The filter lives on the layer paint, so it stays until the view's layer type or paint is
        // changed.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
