/*
 * Abstract upload service for chat message files. getInstance creates a RealUploadMessageManager
 * on first use and returns it thereafter. The message id passed to upload also keys progress
 * lookup and cancellation. Start, progress, completion and error events reach callers through
 * OnUploadListener.
 */
package com.obvetec.sdk.im.module.chat.message.upload;

public abstract class UploadMessageManager {

    /** 文件大小限制: 100M */
    public final static int MAX_UPLOAD_FILE_SIZE = 100 * 1024 * 1024;

    private static volatile UploadMessageManager uploadMessageManager;

    public static UploadMessageManager getInstance() {
        if (uploadMessageManager == null) {
            uploadMessageManager = new RealUploadMessageManager();
        }
        return uploadMessageManager;
    }

    public abstract void upload(String msgId, int msgType, final String filePath, final OnUploadListener onUploadListener);

    public abstract int getUploadProgress(String msgId);

    public abstract void cancelUpload(String msgId);

    public abstract void cancelAll();

    public interface OnUploadListener {

        void onStart();

        void onProgress(int progress);

        /**
         * Receives the key passed to the media manager's success callback.
         */
        void onComplete(String url);

        void onError(String msg);
    }

}
