/*
 * Hashing helpers over the JDK MessageDigest and Mac APIs. Strings are first encoded as UTF-8
 * bytes. Digests are returned either as raw bytes or as hex text through Bytes.toHex. Checked
 * exceptions from a missing algorithm or an unusable key are rethrown as RuntimeException, so
 * callers need no try block.
 */
package com.obvetec.school.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.evsavan.commons.lang.Bytes;

public final class Md5Utils {

    public static final byte[] md5(String value) {
        // value must be non-null, because getBytes is called on it directly.
        return md5(value.getBytes(StandardCharsets.UTF_8));
    }

    public static final byte[] md5(byte[] value) {
        try {
            // A fresh MessageDigest is obtained on each call, so no digest state is shared between
            // calls. MD5 output is always 16 bytes.
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(value);
            return algorithm.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static final String md5String(String value) {
        return Bytes.toHex(md5(value));
    }

    public static final String md5String(byte[] value) {
        return Bytes.toHex(md5(value));
    }

    public static final byte[] sha1(String value) {
        try {
            // SHA-1 output is always 20 bytes.
            MessageDigest algorithm = MessageDigest.getInstance("SHA1");
            algorithm.update(value.getBytes(StandardCharsets.UTF_8));
            return algorithm.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static final String sha1String(String value) {
        return Bytes.toHex(sha1(value));
    }

    /**
     * @param data
     * @param key
     * @param algorithm "HmacSHA1"
     * @return
     */
    public static final byte[] hamcsha1(byte[] data, byte[] key, String algorithm) {
        try {
            // The same algorithm name both labels the key and selects the Mac, for example
            // "HmacSHA1", so the two cannot disagree.
            SecretKeySpec pwd = new SecretKeySpec(key, algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(pwd);
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (InvalidKeyException e) {
            // An empty key makes the SecretKeySpec constructor throw IllegalArgumentException,
            // which is not caught here.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
