package com.obvetec.sdk.im.common.utils.pingyin;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Locale;

/**
 * Null-safe string helpers, plus the pinyin head letter used to index names.
 */
public class Strings {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String emptyToNull(String s) {
        return isNullOrEmpty(s) ? null : s;
    }

    /**
     * Upper case in a locale-neutral way; null stays null.
     */
    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    /**
     * Lower-case head letter of a name: an ASCII letter stands for itself and a Chinese character
     * for the first letter of its pinyin ("张三" gives "z"). Anything else, and an empty name,
     * gives "#". Leading spaces are skipped.
     */
    public static String getPinYinHeadChar(String name) {
        if (name == null) {
            return "#";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        char c = trimmed.charAt(0);
        if (Chars.isAsciiAlpha(c)) {
            return String.valueOf(Character.toLowerCase(c));
        }
        if (Pinyin.isChinese(c)) {
            String pinyin = Pinyin.toPinyin(c);
            if (pinyin != null && !pinyin.isEmpty() && Chars.isAsciiAlpha(pinyin.charAt(0))) {
                return String.valueOf(Character.toLowerCase(pinyin.charAt(0)));
            }
        }
        return "#";
    }
}
