package com.obvetec.school.base.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Small account helpers shared by the login and settings screens.
 */
public class CommonUtil {

    /**
     * 8 to 16 visible ASCII characters (letters, digits, symbols), with at least one letter and
     * one digit. The input fields already cap the length at 16.
     */
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[\\x21-\\x7E]{8,16}$");

    /**
     * Hides the middle of a phone number, keeping the first 3 and last 4 digits, e.g.
     * "13812345678" gives "138****5678". Null gives ""; numbers of 7 digits or fewer are returned
     * unchanged.
     */
    public static String phoneMask(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        if (phone.length() <= 7) {
            return phone;
        }
        StringBuilder builder = new StringBuilder(phone.length());
        builder.append(phone, 0, 3);
        for (int i = 3; i < phone.length() - 4; i++) {
            builder.append('*');
        }
        builder.append(phone, phone.length() - 4, phone.length());
        return builder.toString();
    }

    /**
     * True when the password follows the password rule: 8 to 16 characters mixing letters and
     * digits, no spaces or non-ASCII characters.
     */
    public static boolean checkPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }
}
