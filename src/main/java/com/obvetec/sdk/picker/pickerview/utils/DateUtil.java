package com.obvetec.sdk.picker.pickerview.utils;

import java.util.Calendar;

/**
 * Date texts for the pickers.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @param dayOfWeek a Calendar.DAY_OF_WEEK value, Calendar.SUNDAY (1) to Calendar.SATURDAY (7)
     * @return the short Chinese weekday name, e.g. 周一 for Monday; "" for other values
     */
    public static String weekToStrCN(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            default:
                return "";
        }
    }
}
