package com.obvetec.sdk.picker.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.picker.pickerview.configure.PickerOptions;
import com.obvetec.sdk.picker.pickerview.listener.OnTimeSelectListener;
import com.obvetec.sdk.picker.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Builds a TimePickerView; the listener gets the confirmed date.
 */
public class TimePickerBuilder {

    private final PickerOptions options;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options = new PickerOptions(context);
        options.timeSelectListener = listener;
    }

    /**
     * @param startMillis earliest selectable time
     * @param endMillis   latest selectable time
     */
    public TimePickerBuilder setRangDate(long startMillis, long endMillis) {
        options.startDate = calendar(startMillis);
        options.endDate = calendar(endMillis);
        return this;
    }

    /**
     * @param millis time selected when the picker opens (moved into the range)
     */
    public TimePickerBuilder setCurrentSelectDate(long millis) {
        options.date = calendar(millis);
        return this;
    }

    /**
     * @param titleSize title text size in sp
     */
    public TimePickerBuilder setTitleSize(int titleSize) {
        options.titleSize = titleSize;
        return this;
    }

    /**
     * @param textColorOut color of the items outside the divider lines
     */
    public TimePickerBuilder setTextColorOut(int textColorOut) {
        options.textColorOut = textColorOut;
        return this;
    }

    /**
     * @param contentTextSize item text size in dp
     */
    public TimePickerBuilder setContentTextSize(int contentTextSize) {
        options.contentTextSize = contentTextSize;
        return this;
    }

    /**
     * @param type which wheels show: year, month, day, hours, minutes, seconds (six entries)
     */
    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    /**
     * Labels after the values; null takes the default label, "" shows none.
     */
    public TimePickerBuilder setLabel(String labelYear, String labelMonth, String labelDay,
                                      String labelHours, String labelMinutes, String labelSeconds) {
        options.labelYear = labelYear;
        options.labelMonth = labelMonth;
        options.labelDay = labelDay;
        options.labelHours = labelHours;
        options.labelMinutes = labelMinutes;
        options.labelSeconds = labelSeconds;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        options.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    /**
     * @param dayIsShowWeek whether the day wheel lists every date of the range with its weekday
     */
    public TimePickerBuilder setDayIsShowWeek(boolean dayIsShowWeek) {
        options.dayIsShowWeek = dayIsShowWeek;
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int itemsVisibleCount) {
        options.itemsVisibleCount = itemsVisibleCount;
        return this;
    }

    /**
     * @param decorView the view group the picker is added to when shown
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        options.decorView = decorView;
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean isCenterLabel) {
        options.centerLabel = isCenterLabel;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
