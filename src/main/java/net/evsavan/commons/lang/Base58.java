package net.evsavan.commons.lang;

/**
 * Base58 with the Bitcoin alphabet (no 0, O, I or l). Each leading zero byte becomes a '1'.
 */
public final class Base58 {

    private static final char[] ALPHABET =
            "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();

    private Base58() {
    }

    public static String encode(byte[] input) {
        if (input.length == 0) {
            return "";
        }
        int zeros = 0;
        while (zeros < input.length && input[zeros] == 0) {
            zeros++;
        }
        // Base-256 to base-58 by repeated division; digits come out least significant first.
        byte[] number = input.clone();
        char[] encoded = new char[input.length * 2];
        int outputStart = encoded.length;
        int inputStart = zeros;
        while (inputStart < number.length) {
            int remainder = 0;
            for (int i = inputStart; i < number.length; i++) {
                int digit = (number[i] & 0xFF) + remainder * 256;
                number[i] = (byte) (digit / 58);
                remainder = digit % 58;
            }
            encoded[--outputStart] = ALPHABET[remainder];
            while (inputStart < number.length && number[inputStart] == 0) {
                inputStart++;
            }
        }
        for (int i = 0; i < zeros; i++) {
            encoded[--outputStart] = ALPHABET[0];
        }
        return new String(encoded, outputStart, encoded.length - outputStart);
    }
}
