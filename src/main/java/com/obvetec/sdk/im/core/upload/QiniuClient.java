/*
 * Lazily builds one shared UploadManager with HTTPS, connect and response timeouts of 10 and 30,
 * and concurrency UPLOAD_MAX_SIZE, using double-checked locking on the volatile field.
 */
package com.obvetec.sdk.im.core.upload;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

final class QiniuClient {

	private static volatile UploadManager uploadManager;
	public static final int UPLOAD_MAX_SIZE = 3;

	static UploadManager getUploadManager() {
		if (uploadManager == null) {
			synchronized (QiniuClient.class) {
				if (uploadManager == null) {
					Configuration config = new Configuration.Builder()
							.connectTimeout(10)
							.useHttps(true)
							.responseTimeout(30)
							.build();
					uploadManager = new UploadManager(config, UPLOAD_MAX_SIZE);
				}
			}
		}
		return uploadManager;
	}
}
