package com.obvetec.sdk.im.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64Util {

    private static final Charset US_ASCII = Charset.forName("US-ASCII");

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static String encodeToStr(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Line breaks and other whitespace in the input are skipped. Malformed input throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(new String(data, US_ASCII), Base64.DEFAULT);
    }
}
