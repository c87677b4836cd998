/*
 * Creates upload handlers and holds one process-wide upload token that expires 120 seconds after
 * it was saved. Expiry is measured with elapsedRealtime, so wall-clock changes do not affect it.
 * Every token read and write goes through LOCK.
 */
package com.obvetec.sdk.im.core.upload;

import android.os.SystemClock;

import java.io.File;

public class UploadClient {

	private static volatile UploadClient INSTANCE;
	private static String cacheToken = "";
	private static long saveTokenTime = -1L;
	private static final Object LOCK = new Object();

	private UploadClient() {

	}

	public static UploadHandler getUploadHandler(File uploadFile) {
		return new FileUploadHandler(uploadFile);
	}

	private static UploadClient getInstance() {
		if (INSTANCE == null) {
			synchronized (UploadClient.class) {
				if (INSTANCE == null) {
					INSTANCE = new UploadClient();
				}
			}
		}
		return INSTANCE;
	}

	public static void saveToken(String uploadToken) {
		synchronized (LOCK) {
			cacheToken = uploadToken;
			saveTokenTime = SystemClock.elapsedRealtime();
		}
	}

	public static void clearToken() {
		synchronized (LOCK) {
			cacheToken = "";
			saveTokenTime = -1L;
		}
	}

	public static String getToken() {
		synchronized (LOCK) {
			// A non-positive time means no token is stored. An expired token is cleared on read: a
			// token saved at 10,000 ms and read at 130,000 ms gives a difference of 120,000, which
			// is not below the limit, so the read returns empty.
			if (saveTokenTime <= 0) {
				return "";
			}
			if (SystemClock.elapsedRealtime() - saveTokenTime < (120 * 1000L)) {
				return cacheToken;
			}
			cacheToken = "";
			saveTokenTime = -1L;
			return "";
		}
	}
}
