package net.evsavan.commons.lang;

/**
 * Digits of base 62: 0-9, then a-z, then A-Z. The first ten entries are the decimal digits.
 */
public final class Radix62 {

    public static final char[] ALPHABET =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private Radix62() {
    }
}
