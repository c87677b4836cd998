package com.obvetec.sdk.picker.pickerview.entity;

import com.obvetec.sdk.picker.wheelview.interfaces.IPickerViewData;

/**
 * A date (month 1 to 12) shown on a day wheel with its own text. Two models are equal when
 * their dates are, whatever the text, so a model built from a date finds its row.
 */
public class DayModel implements IPickerViewData {

    private final int year;
    private final int month;
    private final int day;
    private final String text;

    public DayModel(int year, int month, int day) {
        this(year, month, day, null);
    }

    public DayModel(int year, int month, int day, String text) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.text = text;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * @return the text, or "month-day" when the model has none
     */
    @Override
    public String getPickerViewText() {
        return text != null ? text : month + "-" + day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DayModel)) {
            return false;
        }
        DayModel other = (DayModel) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }
}
