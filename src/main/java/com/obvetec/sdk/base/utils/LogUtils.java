/*
 * Wraps android.util.Log so that every level stays silent until setDebug(true) turns on the static
 * DEBUG flag. It can also turn backslash-u escapes in a string back into characters.
 */
package com.obvetec.sdk.base.utils;

import android.util.Log;

public class LogUtils {
	private static boolean DEBUG;
	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	public static boolean isDebug() {
		return DEBUG;
	}

	public static void e(String tag, String msg) {
		if (DEBUG){
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG){
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG){
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG){
			Log.w(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG){
			Log.v(tag, msg);
		}
	}

	/**
	 * A backslash followed by u or U and four hex digits becomes one char, for example backslash
	 * u0041 gives A, and i skips the five consumed characters. The i < maxLoop - 5 test ensures
	 * four digits remain. A short or non-hex escape keeps the backslash; null returns null.
	 */
	public static String decode(String unicodeStr) {
		if (unicodeStr == null) {
			return null;
		}
		StringBuffer retBuf = new StringBuffer();
		int maxLoop = unicodeStr.length();
		for (int i = 0; i < maxLoop; i++) {
			if (unicodeStr.charAt(i) == '\\') {
				if ((i < maxLoop - 5) && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U'))) {
					try {
						retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
						i += 5;
					} catch (NumberFormatException e) {
						retBuf.append(unicodeStr.charAt(i));
					}
				} else {
					retBuf.append(unicodeStr.charAt(i));
				}
			} else {
				retBuf.append(unicodeStr.charAt(i));
			}
		}
		return retBuf.toString();
	}
}
