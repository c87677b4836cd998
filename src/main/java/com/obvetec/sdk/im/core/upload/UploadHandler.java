/*
 * Contract for a single file upload: start it, cancel it, listen for progress and errors, and read
 * the result once it finishes.
 */
package com.obvetec.sdk.im.core.upload;

public interface UploadHandler {

	void start();

	void cancel();

	void setUploadListener(UploadListener listener);

	UploadResult getUploadResult();

	interface UploadListener {

		void onStart();

		void onProgress(int progress);

		void onError(UploadException exception);
	}
}
