/*
 * Whitespace-token helpers built on StringTokenizer's default delimiters (space, tab, newline,
 * carriage return, form feed). They count words, find the longest word, and shorten words that are
 * wider than a pixel width.
 */
package com.obvetec.school.module.work_study.widget;

import android.text.TextPaint;
import android.text.TextUtils;

import java.util.StringTokenizer;

public class StringUtils {

    /**
     * Returns true for zero or one token, so "", "   " and "Hello" all count as single-line, while
     * "Hi there" does not.
     */
    public static boolean isSingleLine(String source) {
        return new StringTokenizer(source).countTokens() < 2;
    }

    /**
     * The strict greater-than keeps the first of equally long words; blank input returns "".
     */
    public static String getLongestWord(String source) {
        final StringTokenizer st = new StringTokenizer(source);
        String longestWord = "";
        while (st.hasMoreTokens()) {
            String currentWord = st.nextToken();
            if (currentWord.length() > longestWord.length()) {
                longestWord = currentWord;
            }
        }
        return longestWord;
    }

    /**
     * Each word is measured on its own against targetWidth with the given paint, and the spacing
     * between words is left unchanged.
     */
    public static String ellipsizeText(final String text, float targetWidth, final TextPaint paint) {
        String result = text;
        final StringTokenizer st = new StringTokenizer(result);
        while (st.hasMoreTokens()) {
            String currentWord = st.nextToken();
            CharSequence ellipsizedWord = TextUtils.ellipsize(
                    currentWord, paint, targetWidth, TextUtils.TruncateAt.END);
            if (!TextUtils.equals(ellipsizedWord, currentWord)) {
                // String.replace swaps every occurrence of that word's text in the result, not
                // just the current token.
                result = result.replace(currentWord, ellipsizedWord);
            }
        }
        return result;
    }
}
