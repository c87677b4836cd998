// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests, random tokens and the chat channel's payload cipher (AES/CBC/PKCS5Padding as Base64
 * text, with the key and IV the app's AESUtils uses).
 */
final class Crypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "q8Vt3Lm6Zr1Xc4Nw".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "h5Jd9Pb2Ks7Gy0Ue".getBytes(StandardCharsets.UTF_8);
    private static final int ETAG_BLOCK = 4 * 1024 * 1024;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static String encryptToBase64(String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    /**
     * Null when the bytes are not Base64 text of a payload made with the shared key.
     */
    static String decryptBase64(byte[] base64) {
        try {
            String text = new String(base64, StandardCharsets.US_ASCII).trim();
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] data) {
        return hex(digest("MD5", data));
    }

    /**
     * The storage etag: SHA-1 of a single 4 MB block behind 0x16, or SHA-1 of the block hashes
     * behind 0x96, as URL-safe Base64.
     */
    static String etag(byte[] data) {
        byte[] hash;
        byte prefix;
        if (data.length <= ETAG_BLOCK) {
            prefix = 0x16;
            hash = digest("SHA-1", data);
        } else {
            prefix = (byte) 0x96;
            MessageDigest all = newDigest("SHA-1");
            for (int off = 0; off < data.length; off += ETAG_BLOCK) {
                MessageDigest block = newDigest("SHA-1");
                block.update(data, off, Math.min(ETAG_BLOCK, data.length - off));
                all.update(block.digest());
            }
            hash = all.digest();
        }
        byte[] out = new byte[hash.length + 1];
        out[0] = prefix;
        System.arraycopy(hash, 0, out, 1, hash.length);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    /**
     * Random lowercase hex of the given number of bytes.
     */
    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        return newDigest(algorithm).digest(data);
    }

    private static MessageDigest newDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
