package com.obvetec.sdk.base.widget.charts;

import android.graphics.Paint;

import com.obvetec.sdk.base.utils.Dimens;

import java.math.BigDecimal;

/**
 * Axis arithmetic for BarChartView.
 */
public class CalculateUtil {

    /**
     * Tops of the y axis for a value scaled into [1, 10); each splits into five even steps.
     */
    private static final float[] RANGE_TOPS = {1f, 1.5f, 2f, 2.5f, 3f, 4f, 5f, 6f, 7.5f, 8f, 10f};

    /**
     * Number of y axis sections, as drawn by the chart.
     */
    private static final int SECTIONS = 5;

    private CalculateUtil() {
    }

    /**
     * Power of ten of the value, e.g. 250 gives 2 and 0.35 gives -1; 0 or less gives 0.
     */
    public static int getScale(float value) {
        if (value <= 0) {
            return 0;
        }
        return (int) Math.floor(Math.log10(value));
    }

    /**
     * Rounds a value in [1, 10) up to the next even axis top, e.g. 2.3 gives 2.5.
     */
    public static float getRangeTop(float value) {
        for (float top : RANGE_TOPS) {
            if (value <= top) {
                return top;
            }
        }
        return (float) Math.ceil(value);
    }

    /**
     * Width in pixels of the widest y axis label, measured with the chart's 8dp axis text. From 1
     * up the labels are whole numbers plus the unit; below 1 they are decimal fifths.
     */
    public static float getDivisionTextMaxWidth(float maxDivisionValue, String unit) {
        Paint paint = new Paint();
        paint.setTextSize(Dimens.dpToPx(8));
        String suffix = unit == null ? "" : unit;
        float maxWidth = paint.measureText("0");
        for (int i = 1; i <= SECTIONS; i++) {
            String label;
            if (maxDivisionValue >= 1) {
                label = (long) (maxDivisionValue * i / SECTIONS) + suffix;
            } else {
                label = String.valueOf(numMathMul(maxDivisionValue, (float) (i * 0.2)));
            }
            float width = paint.measureText(label);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * Multiplies in decimal, so 0.3f * 0.2f gives 0.06 rather than 0.060000002.
     */
    public static float numMathMul(float first, float second) {
        return new BigDecimal(Float.toString(first))
                .multiply(new BigDecimal(Float.toString(second)))
                .floatValue();
    }
}
