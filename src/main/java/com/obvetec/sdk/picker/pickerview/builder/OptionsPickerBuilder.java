package com.obvetec.sdk.picker.pickerview.builder;

import android.content.Context;

import com.obvetec.sdk.picker.pickerview.configure.PickerOptions;
import com.obvetec.sdk.picker.pickerview.listener.OnOptionsSelectListener;
import com.obvetec.sdk.picker.pickerview.view.OptionsPickerView;

/**
 * Builds an OptionsPickerView; the listener gets the confirmed position.
 */
public class OptionsPickerBuilder {

    private final PickerOptions options;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options = new PickerOptions(context);
        options.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        options.titleText = titleText;
        return this;
    }

    /**
     * @param contentTextSize item text size in dp
     */
    public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
        options.contentTextSize = contentTextSize;
        return this;
    }

    /**
     * @param option1 position selected when the picker opens
     */
    public OptionsPickerBuilder setSelectOptions(int option1) {
        options.option1 = option1;
        return this;
    }

    /**
     * @param restoreItem whether each show() moves the wheel back to the selected option
     */
    public OptionsPickerBuilder isRestoreItem(boolean restoreItem) {
        options.restoreItem = restoreItem;
        return this;
    }

    public OptionsPickerBuilder isCenterLabel(boolean isCenterLabel) {
        options.centerLabel = isCenterLabel;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(options);
    }
}
