package com.obvetec.school.utils;

/**
 * Helpers for the map search screens.
 */
public class AMapUtil {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean IsEmptyOrNullString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
