package com.obvetec.sdk.picker.pickerview.adapter;

import com.obvetec.sdk.picker.wheelview.adapter.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter over a list. Items are matched with equals in indexOf.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * @return the item, or null for an index out of range
     */
    @Override
    public T getItem(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * @return the position of the item, or -1 when the list does not hold it
     */
    @Override
    public int indexOf(T o) {
        return items != null ? items.indexOf(o) : -1;
    }
}
