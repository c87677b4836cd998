package com.obvetec.sdk.im.common.utils;

import com.obvetec.sdk.im.core.utils.InternalLog;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload encoding of the MQTT channel: AES/CBC/PKCS5Padding with the fixed 16-byte key and IV
 * below, carried as Base64 text. The server side uses the same key and IV.
 */
public class AESUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "q8Vt3Lm6Zr1Xc4Nw".getBytes(UTF_8);
    private static final byte[] IV = "h5Jd9Pb2Ks7Gy0Ue".getBytes(UTF_8);

    /**
     * Encrypts the UTF-8 bytes of text and returns them as Base64 text.
     */
    public static String encryptToBase64(String text) {
        try {
            byte[] encrypted = newCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8));
            return Base64Util.encodeToStr(encrypted);
        } catch (Exception e) {
            throw new RuntimeException("AES encrypt failed", e);
        }
    }

    /**
     * Takes the Base64 text of a payload as bytes and returns the decrypted UTF-8 text. A payload
     * that does not decode or decrypt gives an empty string, which the receivers skip.
     */
    public static String decryptBase64ToStr(byte[] base64Bytes) {
        if (base64Bytes == null || base64Bytes.length == 0) {
            return "";
        }
        try {
            byte[] encrypted = Base64Util.decode(base64Bytes);
            return new String(newCipher(Cipher.DECRYPT_MODE).doFinal(encrypted), UTF_8);
        } catch (Exception e) {
            InternalLog.e("AES decrypt failed: " + e);
            return "";
        }
    }

    private static Cipher newCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
