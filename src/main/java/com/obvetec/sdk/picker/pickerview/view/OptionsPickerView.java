/*
 * Builds one WheelView, styles it from the PickerOptions and places it in a horizontal row that is
 * handed to the base class with setWheels. setPicker fills the wheel and selects options.option1,
 * and setSelectOptions stores a new option1 and moves the wheel to it. show can first reset the
 * wheel to option1. On confirm, onSubmit stops any wheel motion, reads the centered index,
 * dismisses the picker and then calls the listener.
 */
package com.obvetec.sdk.picker.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvetec.sdk.picker.pickerview.adapter.ArrayWheelAdapter;
import com.obvetec.sdk.picker.pickerview.configure.PickerOptions;
import com.obvetec.sdk.picker.wheelview.view.WheelView;

import java.util.List;

/**
 * A picker with one wheel of options. Items implementing IPickerViewData show their picker
 * text, others their toString(). Confirm reports the position as options1 (options2 and
 * options3 are -1: no second or third level).
 */
public class OptionsPickerView<T> extends BasePickerView {

    /**
     * The only wheel; its centered index is the position that confirm reports.
     */
    private final WheelView wvOption1;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wvOption1 = new WheelView(context);
        wvOption1.setTextSize(options.contentTextSize);
        wvOption1.setTextColorOut(options.textColorOut);
        wvOption1.setTextColorCenter(options.textColorCenter);
        wvOption1.setDividerColor(options.dividerColor);
        wvOption1.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wvOption1.setItemsVisibleCount(options.itemsVisibleCount);
        wvOption1.isCenterLabel(options.centerLabel);
        wvOption1.setCyclic(options.cyclic);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 with weight 1 lets the wheel take the whole width of the row.
        wheels.addView(wvOption1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        setWheels(wheels);
    }

    public void setPicker(List<T> optionsItems) {
        wvOption1.setAdapter(new ArrayWheelAdapter<>(optionsItems));
        // The stored option1 is applied here; setCurrentItem moves an index that is out of range
        // to the nearest end of the new list.
        wvOption1.setCurrentItem(options.option1);
    }

    public void setSelectOptions(int option1) {
        // Stored as well, so that show with restoreItem returns to this item.
        options.option1 = option1;
        wvOption1.setCurrentItem(option1);
    }

    @Override
    public void show() {
        // With restoreItem, the wheel goes back to option1 on every show, whatever it was last
        // scrolled to.
        if (options.restoreItem) {
            wvOption1.setCurrentItem(options.option1);
        }
        super.show();
    }

    @Override
    protected void onSubmit(View v) {
        // Stops a fling or settle, so the index read below is where the wheel stops.
        wvOption1.cancelFuture();
        int position = wvOption1.getCurrentItem();
        // An empty wheel still reports index 0, so this check keeps 0 from being sent for a list
        // with no items.
        boolean hasItems = wvOption1.getItemsCount() > 0;
        dismiss();
        if (hasItems && options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(position, -1, -1, v);
        }
    }
}
