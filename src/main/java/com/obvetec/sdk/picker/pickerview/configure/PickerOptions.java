package com.obvetec.sdk.picker.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.picker.pickerview.listener.OnOptionsSelectListener;
import com.obvetec.sdk.picker.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Settings collected by a picker builder and read by the picker view it builds.
 */
public class PickerOptions {

    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    /** where the picker is shown; null means the content view of the context's activity */
    public ViewGroup decorView;

    public String titleText = "";
    /** sp */
    public int titleSize = 18;
    /** dp */
    public int contentTextSize = 18;
    public int textColorOut = 0xFFA8A8A8;
    public int textColorCenter = 0xFF2A2A2A;
    public int dividerColor = 0xFFD5D5D5;
    public float lineSpacingMultiplier = 1.6f;
    public int itemsVisibleCount = 7;
    public boolean centerLabel = true;
    public boolean cyclic;

    // options picker
    public int option1;
    public boolean restoreItem;

    // time picker: year, month, day, hours, minutes, seconds
    public boolean[] type = {true, true, true, true, true, true};
    public Calendar startDate;
    public Calendar endDate;
    public Calendar date;
    public String labelYear;
    public String labelMonth;
    public String labelDay;
    public String labelHours;
    public String labelMinutes;
    public String labelSeconds;
    public boolean dayIsShowWeek;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
