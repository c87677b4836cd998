/*
 * Runs message file uploads through RealIMClient's media manager, keeping an UploadInfo per
 * message id in runningUploadMap while each runs. upload registers the entry and calls onStart,
 * then relays progress, failure and success to the listener. A finished upload removes only its
 * own entry. Progress and cancel calls look entries up by message id. cancelAll cancels every
 * stored request and empties the map.
 */
package com.obvetec.sdk.im.module.chat.message.upload;

import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.entity.model.QIMRequestId;
import com.obvetec.sdk.im.core.inter.IUploadCallback;

import java.util.HashMap;
import java.util.Map;

final class RealUploadMessageManager extends UploadMessageManager {

    private final Map<String, UploadInfo> runningUploadMap = new HashMap<>();
    private int currentRequestId = 0;
    @Override
    public void upload(final String msgId, int msgType, final String filePath, final OnUploadListener onUploadListener) {

        final UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.requestId = QIMRequestId.generateRequestId();
        uploadInfo.progress = 0;
        uploadInfo.msgId = msgId;
        uploadInfo.filePath = filePath;

        // A second upload for the same msgId replaces the earlier entry. The callbacks below
        // compare by identity, so the old upload finishing does not remove the new one.
        runningUploadMap.put(msgId, uploadInfo);

        onUploadListener.onStart();
        RealIMClient.getMediaManager().uploadFile(uploadInfo.requestId, filePath, new IUploadCallback() {
            @Override
            public void onProgress(final int progress) {
                // Stored so getUploadProgress can report it while the upload runs.
                uploadInfo.progress = progress;

               onUploadListener.onProgress(progress);
            }

            @Override
            public void onFailure(ErrorInfo info) {
                if (runningUploadMap.get(msgId) == uploadInfo) runningUploadMap.remove(msgId);
                onUploadListener.onError("上传失败");
            }

            @Override
            public void onSuccess(String key) {
                if (runningUploadMap.get(msgId) == uploadInfo) runningUploadMap.remove(msgId);
                onUploadListener.onComplete(key);
            }
        });
    }

    @Override
    public int getUploadProgress(final String msgId) {
        UploadInfo uploadInfo = runningUploadMap.get(msgId);
        // An unknown or finished id reports 0, the same as an upload that has not started.
        return uploadInfo == null ? 0 : uploadInfo.progress;
    }

    @Override
    public void cancelUpload(final String msgId) {
        UploadInfo uploadInfo = runningUploadMap.get(msgId);
        if (uploadInfo != null) {
            // The entry is not removed here; removal is left to the failure or success callback.
            RealIMClient.getMediaManager().cancelUpload(uploadInfo.requestId, null);
        }
    }

    @Override
    public synchronized void cancelAll() {
        for (Map.Entry<String, UploadInfo> entry : runningUploadMap.entrySet()) {
            RealIMClient.getMediaManager().cancelUpload(entry.getValue().requestId, null);
        }
        runningUploadMap.clear();
    }

    private static class UploadInfo {
        private QIMRequestId requestId;
        private int progress = 0;
        private String msgId;
        private String filePath;
    }
}
