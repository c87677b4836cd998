/*
 * Decides whether a search keyword matches a text, ignoring case and also allowing pinyin input
 * for Han characters. containKeyword tries matches in order: exact equality, then a
 * case-insensitive substring, then, for keywords with no Han characters, a match on pinyin
 * initials and finally on full pinyin. The two private converters build those comparison strings
 * character by character. containChinese decides whether the pinyin steps are tried at all.
 */
package com.obvetec.sdk.im.module.group;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.obvetec.sdk.im.common.utils.pingyin.Chars;

import java.util.Locale;

public class ServiceUtils {

    /**
     * Returns on the first kind of match that succeeds, so the pinyin conversions run only when
     * the plain substring test fails.
     */
    public static boolean containKeyword(String srcString, String keyword) {
        // TextUtils.equals treats two nulls as equal, so null with null, or "" with "", counts as
        // a match.
        if (TextUtils.equals(srcString, keyword)) {
            return true;
        }
        // Past the equality test, a null or empty value on either side never matches.
        if (TextUtils.isEmpty(srcString) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        srcString = srcString.toLowerCase(Locale.getDefault());
        keyword = keyword.toLowerCase(Locale.getDefault());
        if (srcString.contains(keyword)) {
            return true;
        }
        // A keyword that already contains Han characters is matched only by the plain substring
        // test above.
        if (containChinese(keyword)) {
            return false;
        }
        // 首字母包含
        if (chineseToLowerCaseFirstCharString(srcString).contains(chineseToLowerCaseFirstCharString(keyword))) {
            return true;
        }
        // 拼音包含
        return chineseToLowerCasePingYinString(srcString).contains(chineseToLowerCasePingYinString(keyword));
    }

    /**
     * 汉字转化为英文首字母小写
     *
     * @param str
     * @return
     */
    private static String chineseToLowerCaseFirstCharString(String str) {
        // Empty input gives "", so callers can always call contains on the result.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        final char[] charArray = str.toCharArray();
        StringBuilder result = new StringBuilder();

        for (char c : charArray) {
            if (Chars.isAsciiAlpha(c)) {
                result.append(Character.toLowerCase(c));
            } else if (Pinyin.isChinese(c)) {
                // If the library returns no pinyin, the character is kept unchanged rather than
                // dropped.
                String name = Pinyin.toPinyin(c);
                if (!TextUtils.isEmpty(name)) {
                    result.append(Character.toLowerCase(name.charAt(0)));
                } else {
                    result.append(c);
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * 汉字转化为全拼
     *
     * @param srcString
     * @return
     */
    private static String chineseToLowerCasePingYinString(String srcString) {
        if (TextUtils.isEmpty(srcString)) {
            return "";
        }
        final char[] charArray = srcString.toCharArray();
        StringBuilder result = new StringBuilder();

        // Han characters are replaced by their whole lower-cased syllables. Because syllables are
        // joined with no separator, a keyword can match across a syllable boundary, as "angs" does
        // inside "zhangsan".
        for (char srcChar : charArray) {
            if (Chars.isAsciiAlpha(srcChar)) {
                result.append(Character.toLowerCase(srcChar));
            } else if (Pinyin.isChinese(srcChar)) {
                String name = Pinyin.toPinyin(srcChar);
                if (!TextUtils.isEmpty(name)) {
                    result.append(name.toLowerCase(Locale.getDefault()));
                } else {
                    result.append(srcChar);
                }
            } else {
                result.append(srcChar);
            }
        }

        return result.toString();
    }

    /**
     * A single Han character anywhere makes this return true. Null or empty input returns false.
     */
    private static boolean containChinese(String srcString) {
        if (TextUtils.isEmpty(srcString)) {
            return false;
        }
        char[] charArray = srcString.toCharArray();
        for (char srcChar : charArray) {
            if (Pinyin.isChinese(srcChar)) {
                return true;
            }
        }
        return false;
    }

}
