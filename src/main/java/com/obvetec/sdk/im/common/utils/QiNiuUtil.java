package com.obvetec.sdk.im.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.obvetec.sdk.im.core.upload.UploadClient;
import com.obvetec.sdk.im.core.upload.UploadException;
import com.obvetec.sdk.im.core.upload.UploadHandler;
import com.obvetec.sdk.im.core.upload.UploadResult;

import java.io.File;

/**
 * Uploads a local file to the storage service through the IM upload pipeline (upload token, then
 * the file under its content etag) and reports the stored key.
 */
public class QiNiuUtil {

    private static volatile QiNiuUtil INSTANCE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QiNiuUtil() {
    }

    public static QiNiuUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (QiNiuUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QiNiuUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reports on the main thread exactly once: onComplete(true, key) after the upload, or
     * onComplete(false, reason) when the file is missing or the upload fails.
     */
    public void uploadQiNiu(String path, final QiNiuUploadListener listener) {
        final File file = FileUtils.checkFile(path);
        if (file == null) {
            deliver(listener, false, "file not found: " + path);
            return;
        }
        final UploadHandler handler = UploadClient.getUploadHandler(file);
        handler.setUploadListener(new UploadHandler.UploadListener() {
            private boolean done;

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                // 100 comes only with the stored result.
                if (progress == 100 && !done) {
                    done = true;
                    UploadResult result = handler.getUploadResult();
                    deliver(listener, true, result == null ? null : result.getKey());
                }
            }

            @Override
            public void onError(UploadException exception) {
                if (!done) {
                    done = true;
                    deliver(listener, false, exception == null ? "upload failed" : String.valueOf(exception.getMessage()));
                }
            }
        });
        handler.start();
    }

    private void deliver(final QiNiuUploadListener listener, final boolean success, final String result) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onComplete(success, result);
        } else {
            mainHandler.post(() -> listener.onComplete(success, result));
        }
    }

    /**
     * result is the stored key on success and a short reason on failure.
     */
    public interface QiNiuUploadListener {
        void onComplete(boolean success, String result);
    }
}
