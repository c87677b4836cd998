package com.obvetec.sdk.picker.pickerview.adapter;

import com.obvetec.sdk.picker.wheelview.adapter.WheelAdapter;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    /**
     * @return the number at the position; a position out of range is moved into it
     */
    @Override
    public Integer getItem(int index) {
        int last = Math.max(0, getItemsCount() - 1);
        return minValue + Math.max(0, Math.min(last, index));
    }

    /**
     * @return the position of the number, or -1 when it is out of range
     */
    @Override
    public int indexOf(Integer o) {
        if (o == null || o < minValue || o > maxValue) {
            return -1;
        }
        return o - minValue;
    }
}
