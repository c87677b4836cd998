/*
 * Builds random strings, each character drawn uniformly from the 62 digits and ASCII letters by
 * one shared SecureRandom.
 */
package com.obvetec.sdk.base.utils;

import java.security.SecureRandom;

public class RandomUtils {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * Letters and digits, e.g. length 6 gives "a9Xk2B".
     */
    public static String generateRandomString(int length) {
        // A negative length clamps the capacity to 0 and skips the loop, giving an empty string.
        StringBuilder builder = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
