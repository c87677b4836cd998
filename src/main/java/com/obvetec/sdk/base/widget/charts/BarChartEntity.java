package com.obvetec.sdk.base.widget.charts;

/**
 * One bar (or one stack of bars) of BarChartView: its x label and its y values.
 */
public class BarChartEntity {

    private final String xLabel;
    private final Float[] yValue;
    private final float sum;
    /**
     * Highlight colour of the bar; 0 means the chart's own colours.
     */
    private final int selectColor;
    /**
     * Icon drawn above the bar; 0 means none.
     */
    private final int imgResId;

    public BarChartEntity(String xLabel, Float[] yValue) {
        this.xLabel = xLabel;
        this.yValue = yValue;
        float total = 0;
        if (yValue != null) {
            for (Float value : yValue) {
                if (value != null) {
                    total += value;
                }
            }
        }
        this.sum = total;
        this.selectColor = 0;
        this.imgResId = 0;
    }

    public String getxLabel() {
        return xLabel;
    }

    public Float[] getyValue() {
        return yValue;
    }

    /**
     * Sum of all y values, i.e. the height of a stacked bar.
     */
    public float getSum() {
        return sum;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public int getImgResId() {
        return imgResId;
    }
}
