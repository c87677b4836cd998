/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, with a 0 padding any byte
 * below 16, or an empty string if the MD5 algorithm cannot be obtained.
 */
package com.obvetec.sdk.base.utils;

import java.security.MessageDigest;

public class MD5Utils {
    public static String backMD5(String code) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            System.out.println(ex.toString());
            ex.printStackTrace();
            return "";
        }

        // Each char is narrowed to a byte by keeping its low 8 bits, so ASCII text hashes the same
        // as its ASCII bytes.
        char[] charArray = code.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; ++i) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (int i = 0; i < md5Bytes.length; ++i) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
