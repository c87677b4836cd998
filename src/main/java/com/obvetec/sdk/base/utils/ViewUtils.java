/*
 * Configures an EditText for one of several input kinds by choosing its input type and a chain of
 * InputFilters. The character-class filters reject an edit whose inserted text contains no allowed
 * character. MyInputFilter caps the text length by counting ASCII chars as 1 and others as 2,
 * trimming an insertion that would exceed the cap.
 */
package com.obvetec.sdk.base.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils {

    /**
     * mode: 1 digits with a plain character limit, 2 username/email, 3 password, 4
     * name, anything else plain text. Modes other than 1 measure max with MyInputFilter's weighted
     * count. setFilters replaces any filters already on the view.
     */
    public static void setInputType(EditText editText, int mode, int max) {
        switch (mode) {
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                InputFilter lengthFilter = new InputFilter.LengthFilter(max);
                editText.setFilters(new InputFilter[]{lengthFilter});
                break;
            case 2:
                editText.setFilters(new InputFilter[]{new LoginFilter.UsernameFilterGeneric(), new MyInputFilter(max)});
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setFilters(new InputFilter[]{new PasswordFilter(REX_PASSWORD), new MyInputFilter(max)});
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case 4:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setFilters(new InputFilter[]{new UserNameFilter(REX_NAME), new MyInputFilter(max)});
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setFilters(new InputFilter[]{new MyInputFilter(max)});
                break;
        }
    }

    /**
     * Allows a CJK ideograph from the given range, the middle dot, or an ASCII letter.
     */
    private static String REX_NAME = "[\u4e00-\u9fa5]|[·]|[a-zA-Z]";
    private static String REX_PASSWORD = "[~!-@#$%^&*()<>,./;+=_。，]|[0-9]|[a-zA-Z]";

    public static class UserNameFilter implements InputFilter {
        protected Pattern mUserNamePattern;

        public UserNameFilter(String regularExpression) {
            this.mUserNamePattern = Pattern.compile(regularExpression,
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }

        /**
         * find() searches the whole source, so the edit is kept unchanged (null) if any character
         * in it matches, and dropped entirely ("") if none does.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher matcher = this.mUserNamePattern.matcher(source);
            if (!matcher.find()) {
                return "";
            }
            return null;
        }
    }

    public static class PasswordFilter implements InputFilter {
        protected Pattern mPasswordPattern;

        public PasswordFilter(String regularExpression) {
            this.mPasswordPattern = Pattern.compile(regularExpression,
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }

        /**
         * Same rule as UserNameFilter with the password pattern: null keeps the edit, an empty
         * result discards all of it.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher matcher = this.mPasswordPattern.matcher(source);
            if (!matcher.find()) {
                return "";
            }
            return null;
        }
    }

    /**
     * mMax is a weighted limit, not a char count: with max 10, ten ASCII chars or five Chinese
     * characters fit.
     */
    public static class MyInputFilter implements InputFilter {
        private int mMax;

        public MyInputFilter(int max) {
            this.mMax = max;

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int count = 0;
            int index = 0;
            // dest is counted without the range being replaced. Counting stops once it exceeds
            // max.
            while (count <= mMax && index < dest.length()) {
                // index is already incremented, so the char at position p is skipped when dstart
                // <= p < dend, the range this edit replaces.
                int c = (int) dest.charAt(index++);
                if (index > dstart && index <= dend)// 被替换的部分不计
                    continue;
                if (c < 128) {
                    count++;
                } else {
                    count += 2;
                }
            }
            if (count > mMax)// 如果最大已经超过了Max，直接拒绝本次输入
                return "";
            int sindex = 0;
            // Source is counted from its start, adding each char until the total passes mMax, so
            // sindex ends just after the char that crossed the limit.
            while (count <= mMax && sindex < source.length()) {
                int c = (int) source.charAt(sindex++);
                if (c < 128) {
                    count++;
                } else {
                    count += 2;
                }
            }
            // For example, with max 4 and dest "ab" counting 2, a source of two Chinese characters
            // brings the count to 4 and then 6, so sindex is 2 and only the first character is
            // kept.
            if (count > mMax)
                return source.subSequence(0, sindex - 1);
            // Returning the full source keeps the input as typed, since the total stays within
            // mMax.
            return source.subSequence(0, sindex);
        }
    }
}
