package com.obvetec.module.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvetec.sdk.picker.pickerview.adapter.ArrayWheelAdapter;
import com.obvetec.sdk.picker.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker of texts, five rows high, with the rows fading away from the center.
 */
public class PickerScrollView extends WheelView {

    public PickerScrollView(Context context) {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemsVisibleCount(5);
        setAlphaGradient(true);
    }

    /**
     * Replaces the texts; the first one becomes selected. Null means no texts.
     */
    public void setData(List<String> data) {
        setAdapter(new ArrayWheelAdapter<>(data != null ? new ArrayList<>(data) : new ArrayList<String>()));
        setCurrentItem(0);
    }

    /**
     * @return the position of the text at the center
     */
    public int getCurrentPosition() {
        return getCurrentItem();
    }
}
