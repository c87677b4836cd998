/*
 * Wraps AES/CBC/PKCS5Padding encryption, Base64 and an MD5 hex digest for the converter package.
 * init must run first: every cipher method builds its key and IV afresh from the two static
 * strings on each call, so all callers share whatever init last stored. decrypt chains the steps
 * by Base64-decoding text and then AES-decrypting the bytes. Every cipher failure is rethrown as
 * an unchecked RuntimeException.
 */
package com.obvetec.sdk.im.core.converter;

import com.obvetec.sdk.im.common.utils.Base64Util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataSecurity {

    private static final Charset UTF_8 = Charset.forName("utf-8");

    /**
     * Shared by all threads and calls. A later init replaces the key and IV for every subsequent
     * operation.
     */
    static String AES_KEY = "";
    static String IV = "";

    /**
     * Package-private, so only classes in this package can set the key material.
     */
    static void init(String key, String iv) {
        AES_KEY = key;
        IV = iv;
    }

    /**
     * Expects Base64 text of ciphertext produced with the same key and IV. A padding or key
     * mismatch surfaces as a RuntimeException from decryptByAESToBytes.
     */
    public static byte[] decrypt(String data) {
        return decryptByAESToBytes(base64Decode(data));
    }

    public static byte[] encryptByAES(byte[] conent) {
        try {
            // CBC needs a 16-byte IV and AES a 16, 24 or 32-byte key, so the UTF-8 byte lengths of
            // the stored strings must match. Otherwise cipher.init throws and the catch rethrows
            // it.
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes(UTF_8));
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            byte[] encryptedData = cipher.doFinal(conent);
            return encryptedData;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the byte[] overload, but the content is converted with the platform default charset
     * via getBytes(), while the key and IV use UTF-8.
     */
    public static byte[] encryptByAES(String conent) {
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes(UTF_8));
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
            byte[] encryptedData = cipher.doFinal(conent.getBytes());
            return encryptedData;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the plaintext built with the platform default charset. Use decryptByAESToBytes when
     * the bytes themselves are needed.
     */
    public static String decryptByAES(byte[] data) {
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes(UTF_8));
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");//"算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            byte[] decryptedData = cipher.doFinal(data);
            return new String(decryptedData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] decryptByAESToBytes(byte[] data) {
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes(UTF_8));
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");//"算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
            byte[] decryptedData = cipher.doFinal(data);

            return decryptedData;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String base64Encode(byte[] bytes) {
        return Base64Util.encodeToStr(bytes);
    }

    public static byte[] base64EncodeToBytes(byte[] bytes) {
        return Base64Util.encode(bytes);
    }

    static byte[] base64Decode(String content) {
        return Base64Util.decode(content);
    }

    public static byte[] base64Decode(byte[] content) {
        return Base64Util.decode(content);
    }

    /**
     * Hashes the text's default-charset bytes and writes each of the 16 digest bytes as two
     * lowercase hex digits, giving 32 characters.
     */
    static String md5(String text) {
        try {
            //获取摘要器 MessageDigest
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //通过摘要器对字符串的二进制字节数组进行hash计算
            messageDigest.update(text.getBytes());
            byte[] cipherData = messageDigest.digest();
            StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < cipherData.length; i++) {
                // Masking with 0xff turns a negative byte into 0 to 255. For example, byte -1
                // becomes 255, which prints as "ff".
                int val = ((int) cipherData[i]) & 0xff;
                // Pads single-digit values so every byte takes two characters. For example, 10
                // prints as "0a" rather than "a".
                if (val < 16)
                    builder.append("0");
                builder.append(Integer.toHexString(val));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    
}
