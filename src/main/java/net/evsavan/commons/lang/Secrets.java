/*
 * Hashes bytes or text with MD5 or SHA-1 and returns the digest as raw bytes, as text from
 * Bytes.toHex or as text from Base58.encode; it also does AES/CBC/PKCS5Padding encryption and
 * decryption keyed from a password, and forwards skip32 calls to Skip32. Each String overload
 * encodes the text first, UTF-8 by default, and then calls the byte[] method. Checked exceptions
 * from the JCA or from charset lookup are rethrown wrapped in RuntimeException. Every method is
 * static and keeps no state, creating its own MessageDigest or Cipher on each call.
 */
package net.evsavan.commons.lang;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Secrets {

	private Secrets() {
	}

	public static byte[] md5(byte[] bytes) {
		try {
			// A new MessageDigest on each call, because a MessageDigest instance holds state and
			// is not meant to be shared across threads.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// Java SE platforms are required to provide MD5, so this wrapper is not expected to
			// run in practice.
			throw new RuntimeException(e);
		}
	}
	
	public static byte[] md5(String text) {
		return md5(text, "utf-8");
	}
	
	public static byte[] md5(String text, String charset) {
		try {
			return md5(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name comes out as an unchecked RuntimeException; null text throws
			// NullPointerException from getBytes.
			throw new RuntimeException(e);
		}
	}
	
	public static String md5Base58String(byte[] bytes) {
		return Base58.encode(md5(bytes));
	}
	
	public static String md5Base58String(String text) {
		return Base58.encode(md5(text));
	}
	
	public static String md5Base58String(String text, String charset) {
		return Base58.encode(md5(text, charset));
	}
	
	public static String md5HexString(byte[] bytes) {
		return Bytes.toHex(md5(bytes));
	}
	
	public static String md5HexString(String text) {
		return Bytes.toHex(md5(text));
	}
	
	public static String md5HexString(String text, String charset) {
		return Bytes.toHex(md5(text, charset));
	}
	
	public static byte[] sha1(byte[] bytes) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(bytes);
			// Same pattern as md5, but the result is a 20-byte digest instead of 16 bytes.
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static byte[] sha1(String text) {
		return sha1(text, "utf-8");
	}
	
	public static byte[] sha1(String text, String charset) {
		try {
			return sha1(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String sha1HexString(byte[] bytes) {
		return Bytes.toHex(sha1(bytes));
	}
	
	public static String sha1HexString(String text) {
		return Bytes.toHex(sha1(text));
	}
	
	public static String sha1HexString(String text, String charset) {
		return Bytes.toHex(sha1(text, charset));
	}
	
	public static String sha1Base58String(byte[] bytes) {
		return Base58.encode(sha1(bytes));
	}
	
	public static String sha1Base58String(String text) {
		return Base58.encode(sha1(text));
	}
	
	public static String sha1Base58String(String text, String charset) {
		return Base58.encode(sha1(text, charset));
	}
	
	public static byte[] aesEncrypt(byte[] bytes, byte[] password) {
		try {
			// The key is always 16 bytes (AES-128): the first 16 bytes of the password, or a
			// shorter password followed by zero bytes; a 5-byte password fills positions 0-4.
			byte[] keyBytes = new byte[16];
			System.arraycopy(password, 0, keyBytes, 0, Math.min(keyBytes.length, password.length));
			// The same 16 bytes also serve as the CBC IV, so aesDecrypt can only reverse this if
			// it derives them the same way.
			IvParameterSpec zeroIv = new IvParameterSpec(keyBytes);
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
			// PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes give 32 output bytes and
			// 16 give 32.
			return cipher.doFinal(bytes);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static byte[] aesDecrypt(byte[] bytes, byte[] password) {
		try {
			byte[] keyBytes = new byte[16];
			// Must stay identical to the derivation in aesEncrypt, or data encrypted earlier can
			// no longer be decrypted.
			System.arraycopy(password, 0, keyBytes, 0, Math.min(keyBytes.length, password.length));
			IvParameterSpec zeroIv = new IvParameterSpec(keyBytes);
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");           
			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
			// Input whose length is not a multiple of 16 fails with IllegalBlockSizeException, and
			// a wrong password usually fails the padding check; both arrive wrapped in
			// RuntimeException.
			return cipher.doFinal(bytes);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static long skip32Encrypt(int i, String encKey) {
		// Straight delegation to Skip32 with the same key string; skip32Decrypt is the matching
		// reverse call.
		return Skip32.encrypt(i, encKey);
	}
	
	public static int skip32Decrypt(long i, String encKey) {
		return Skip32.decrypt(i, encKey);
	}
}
