// Stand-in for the Qiniu Android SDK's UploadOptions (the storage service is not available here):
// extra form fields, MIME type, CRC check and the progress and cancel hooks of one upload.
package com.qiniu.android.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {

    /**
     * Extra form fields sent with the file.
     */
    public final Map<String, String> params;

    /**
     * Content type of the file part; null sends application/octet-stream.
     */
    public final String mimeType;

    /**
     * When true, the file's CRC32 is sent in the "crc32" field so the server can check it.
     */
    public final boolean checkCrc;

    public final UpProgressHandler progressHandler;

    public final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params == null ? Collections.<String, String>emptyMap() : new HashMap<>(params);
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
