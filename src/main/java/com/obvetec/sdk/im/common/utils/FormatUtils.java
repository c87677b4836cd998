package com.obvetec.sdk.im.common.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Display formatting.
 */
public class FormatUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Byte count in 1024 steps with at most two decimals: 512 gives "512B", 1536 gives "1.5KB",
     * 10485760 gives "10MB". Negative sizes give "0B".
     */
    public static String formatByte(long size) {
        if (size <= 0) {
            return "0B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return format.format(value) + UNITS[unit];
    }
}
