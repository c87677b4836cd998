/*
 * Static logging helpers under the tag ChatSDK, gated by a global DEBUG flag that stays false
 * until setDebug is called. The methods with an s prefix write straight to android.util.Log; the
 * others go through Logger. e is the only logging method that writes whatever the flag says.
 */
package com.obvetec.sdk.im.core.utils;

import android.text.TextUtils;
import android.util.Log;

public class InternalLog {

	private static boolean DEBUG;
	private static final String TAG = "ChatSDK";
	private static final Logger logger = new Logger(TAG);

	public static void setDebug(boolean sDebug) {
		DEBUG = sDebug;
	}

	public static boolean isDebug() {
		return DEBUG;
	}

	public static void sDebug(String str) {
		if (DEBUG) {
			Log.d(TAG, str);
		}
	}

	public static void e(String sMsg) {
		Log.e(TAG, sMsg);
	}

	public static void sInfo(String str) {
		if (DEBUG) {
			Log.i(TAG, str);
		}
	}

	public static void sWarning(String sMsg) {
		if (DEBUG) {
			Log.w(TAG, sMsg);
		}
	}

	public static void sWarning(Throwable t, String sMsg) {
		if (DEBUG) {
			Log.w(TAG, sMsg);
			t.printStackTrace();
		}
	}

	public static void debug(String s) {
		if (DEBUG) {
			logger.debug(s);
		}
	}

	public static void info(String s) {
		if (DEBUG) {
			logger.info(s);
		}
	}

	public static void warn(String s) {
		if (DEBUG) {
			logger.warn(s);
		}
	}

	public static void warn(Throwable t) {
		if (DEBUG) {
			warn(t, "");
		}
	}

	public static void warn(Throwable t, String msg) {
		if (DEBUG) {
			logger.warn(t, msg);
			t.printStackTrace();
		}
	}

	public static void error(String s) {
		if (DEBUG) {
			// Passes a null throwable, which is why the three-argument form checks t before
			// printing a stack trace.
			error(null, s);
		}
	}

	public static void error(Throwable t) {
		if (DEBUG) {
			error(t, "");
		}
	}

	public static void error(Throwable t, String msg) {
		if (DEBUG) {
			// Errors are written at warn level through Logger.
			logger.warn(t, msg);
			if (t != null) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Builds strings such as "class: com.x.Foo  method: send  detail: timeout"; the detail part is
	 * left out when msg is null or empty.
	 */
	public static String getCallMsg(Class<?> clz, String methodName, String msg) {
		StringBuilder sb = new StringBuilder();
		sb.append("class: ").append(clz.getName()).append("  method: ").append(methodName);
		if (!TextUtils.isEmpty(msg)) {
			sb.append("  detail: ").append(msg);
		}
		return sb.toString();
	}
}
