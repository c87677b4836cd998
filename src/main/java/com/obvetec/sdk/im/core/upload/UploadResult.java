/*
 * Mutable holder for a finished upload, keeping the storage key assigned to the file and the local
 * file that was sent.
 */
package com.obvetec.sdk.im.core.upload;

import java.io.File;

public class UploadResult {

	private String key;
	private File uploadFile;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public File getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}
}
