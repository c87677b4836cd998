/*
 * Validates mobile phone numbers against one precompiled pattern.
 */
package com.obvetec.sdk.base.utils;

import java.util.regex.Pattern;

public class TelephoneUtils {

    /**
     * Mainland mobile numbers: 11 digits starting with 13x-19x.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private TelephoneUtils() {
    }

    public static boolean isMobilePhoneNum(String mobile) {
        // Null gives false, and outer whitespace is trimmed first, while inner spaces or a country
        // prefix fail.
        return mobile != null && MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }
}
