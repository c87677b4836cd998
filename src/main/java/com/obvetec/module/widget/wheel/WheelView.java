package com.obvetec.module.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.obvetec.sdk.picker.pickerview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over a list of texts. Items implementing IWheelEntity show their wheel text, others
 * their string form.
 */
public class WheelView extends com.obvetec.sdk.picker.wheelview.view.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the items; the first one becomes selected. Null means no items.
     */
    public void setData(List<?> data) {
        List<String> texts = new ArrayList<>();
        for (Object item : data != null ? data : new ArrayList<>()) {
            texts.add(item instanceof IWheelEntity ? ((IWheelEntity) item).getWheelText() : String.valueOf(item));
        }
        setAdapter(new ArrayWheelAdapter<>(texts));
        setCurrentItem(0);
    }

    /**
     * @return the position of the item between the divider lines
     */
    public int getSelectedItemPosition() {
        return getCurrentItem();
    }
}
