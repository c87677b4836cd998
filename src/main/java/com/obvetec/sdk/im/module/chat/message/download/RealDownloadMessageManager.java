/*
 * Tracks attachment downloads at two levels: each message (msgId to status and etag) and each
 * resource (etag to request id, progress and the set of waiting message ids). Messages that share
 * one etag therefore share a single network request. downloadFileMessage registers both levels and
 * downloads into an etag + ".download" temp file in the "static" directory. On success the temp
 * file is renamed to etag + ext on the main thread and the message entries are dropped, so status
 * then comes from disk. On failure the entries stay with FAIL status. Each change is announced
 * through MessageListenerProvider.
 */
package com.obvetec.sdk.im.module.chat.message.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.entity.model.QIMRequestId;
import com.obvetec.sdk.im.core.inter.IDownloadCallback;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.MessageListenerProvider;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class RealDownloadMessageManager extends DownloadMessageManager {
    /**
     * The success and failure callbacks post here, so their updates to the plain HashMap below and
     * their listener notifications run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    /**
     * Keyed by the normalized etag. It is a concurrent map because onProgress writes to entries
     * without going through the handler.
     */
    private final Map<String, MediaDownloadInfo> mediaIdDownloadMap = new ConcurrentHashMap<>();
    /**
     * Keyed by msgId. An entry lives while its download runs, or after a failure with FAIL status
     * until the message is retried or cancelled. It is removed on success, so callers fall back to
     * checking the file on disk.
     */
    private final Map<String, MsgDownloadingInfo> downloadingMsgMap = new HashMap<>();

    /**
     * Per-message state. Its eTag is the key into mediaIdDownloadMap for the shared transfer.
     */
    public static class MsgDownloadingInfo {
        private String msgId;
        private int status = DOWNLOAD_STATUS_ILLEGAL;
        private String eTag;
    }

    /**
     * One network transfer per resource. Every message id in msgIds is notified when it ends.
     */
    public static class MediaDownloadInfo {
        private QIMRequestId requestId;
        private String suffix;//文件后缀
        private int progress = 0;
        private Set<String> msgIds = new HashSet<>();//有多个消息都可能下载同一个resource
        private String eTag;

        public void putMsgId(String msgId) {
            msgIds.add(msgId);
        }

        /**
         * True once every waiting message has been cancelled; cancelDownload then stops the
         * network request.
         */
        boolean isNotDownloadTask() {
            return msgIds.size() == 0;
        }
    }

    RealDownloadMessageManager(final Context context) {
        this.context = context;
    }

    /**
     * 当前下载消息状态
     */
    @Override
    public int getDownloadMessageStatus(final ChatMessageV2PO messagePO) {
        if (messagePO.getMsgType() != ChatMessageType.FILE) {
            return DOWNLOAD_STATUS_ILLEGAL;
        }

        MessageStatus status = messagePO.getStatus();
        // A message that is neither received nor arrived never downloads its attachment, whatever
        // its file data says.
        if (!status.isReceive() && !status.isArrive()) {
            //非接收、非已到达消息不执行附件下载
            return DOWNLOAD_STATUS_ILLEGAL;
        }
        return getDownloadMessageStatus(messagePO.getMsgId(), messagePO.getFilePO());
    }

    @Override
    public int getDownloadMessageStatus(String msgId, FilePO filePO) {
        // In-memory state comes before disk, so a message with a FAIL entry still reports FAIL
        // even if another message has since completed the same file.
        MsgDownloadingInfo msgDownloadingInfo = downloadingMsgMap.get(msgId);
        if (msgDownloadingInfo != null) {
            return msgDownloadingInfo.status;
        }
        if (filePO == null || filePO.getSize() <= 0 || TextUtils.isEmpty(filePO.getUrl())) {
            return DOWNLOAD_STATUS_ILLEGAL;
        }


        File downloadFile = _getDownloadFile(filePO.getEtag(), filePO.getExt());
        // A file shorter than the declared size does not count. For example, with a size of 2048
        // and a file of 1024 bytes, the result is NONE.
        if (downloadFile.exists() && downloadFile.length() >= filePO.getSize()) {
            return DOWNLOAD_STATUS_COMPLETE;
        }

        return DOWNLOAD_STATUS_NONE;
    }

    @Override
    public void downloadFileMessage(String msgId, FilePO filePO) {
        //已有任务 更新状态，否则新建
        downloadingMsgMap.remove(msgId);

        // Existence alone counts here. No length check is made, unlike in
        // getDownloadMessageStatus.
        File downloadFile = getDownloadFile(filePO);
        if (downloadFile != null) {
            //已下载,发出更新消息
            MessageListenerProvider.getInstance().notifyMessageDownloadChanged(msgId);
            return;
        }

        // The etag is cut to its last path segment, so "a/b/c" becomes "c". This value keys both
        // maps and names the temp file.
        String etag = getCompatEtag(filePO.getEtag());

        MsgDownloadingInfo downloadingInfo = new MsgDownloadingInfo();
        downloadingInfo.msgId = msgId;
        downloadingInfo.eTag = etag;
        downloadingInfo.status = DOWNLOAD_STATUS_PROGRESS;
        downloadingMsgMap.put(msgId, downloadingInfo);

        //下载框架
        MediaDownloadInfo mediaDownloadInfo = mediaIdDownloadMap.get(etag);
        // The same resource is already downloading for another message. This message joins its
        // waiting set, and no second request is made.
        if (mediaDownloadInfo != null) {
            mediaDownloadInfo.putMsgId(msgId);
            MessageListenerProvider.getInstance().notifyMessageDownloadChanged(downloadingInfo.msgId);
            return;
        }
        mediaDownloadInfo = new MediaDownloadInfo();
        mediaDownloadInfo.suffix = filePO.getExt();
        // The request id is kept so that cancelDownload and cancelAll can stop this transfer.
        mediaDownloadInfo.requestId = QIMRequestId.generateRequestId();
        mediaDownloadInfo.eTag = etag;
        mediaDownloadInfo.msgIds.add(msgId);//需要下载媒体文件
        mediaIdDownloadMap.put(etag, mediaDownloadInfo);
        // The temp name ends in ".download", so a partial transfer never matches the final file
        // name that the status checks look for.
        File destFile = getDownloadTempFile(mediaDownloadInfo.eTag);
        MessageListenerProvider.getInstance().notifyMessageDownloadChanged(downloadingInfo.msgId);
        RealIMClient.getMediaManager().downloadFile(mediaDownloadInfo.requestId, destFile.getAbsolutePath(), filePO.getUrl(), new IDownloadCallback() {
            @Override
            public void onProgress(int progress) {
                // If the resource entry was removed by a cancel, the progress value is dropped.
                MediaDownloadInfo downloadInfo = mediaIdDownloadMap.get(etag);
                if (downloadInfo != null) {
                    downloadInfo.progress = progress;
                }
            }

            @Override
            public void onSuccess() {
                handler.post(() -> {
                    // Null when a cancel removed the entry first; then nothing is renamed or
                    // notified.
                    MediaDownloadInfo downloadInfo = mediaIdDownloadMap.remove(etag);
                    if (downloadInfo != null) {
                        // The rename runs before the loop. If it fails, it marks the messages FAIL
                        // and clears msgIds, so the loop removes nothing and the FAIL entries
                        // stay.
                        completeDownload(downloadInfo);
                        for (String id : downloadInfo.msgIds) {
                            // Removing the entry makes the next status query read the renamed file
                            // on disk and report COMPLETE.
                            MsgDownloadingInfo info = downloadingMsgMap.remove(id);
                            if (info != null) {
                                //同步标识
                                MessageListenerProvider.getInstance().notifyMessageDownloadChanged(info.msgId);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo error) {
                handler.post(() -> {
                    MediaDownloadInfo downloadInfo = mediaIdDownloadMap.remove(etag);
                    if (downloadInfo != null) {
                        for (String id : downloadInfo.msgIds) {
                            // The entry is kept with FAIL status. Every waiting id is notified,
                            // even one whose message entry is already gone.
                            MsgDownloadingInfo info = downloadingMsgMap.get(id);
                            if (info != null) {
                                info.status = DOWNLOAD_STATUS_FAIL;
                            }
                            MessageListenerProvider.getInstance().notifyMessageDownloadChanged(id);
                        }
                    }
                });
            }
        });
    }

    @Override
    public File getDownloadFile(FilePO filePO) {
        File downloadFile = _getDownloadFile(filePO.getEtag(), filePO.getExt());
        if (downloadFile.exists()) {
            return downloadFile;
        }
        return null;
    }

    @Override
    public int getDownloadMessageProgress(ChatMessageV2PO messagePO) {
        return getDownloadMessageProgress(messagePO.getMsgId());
    }

    @Override
    public int getDownloadMessageProgress(String msgId) {
        int result = 0;
        MsgDownloadingInfo info = downloadingMsgMap.get(msgId);
        if (info == null) {
            return 0;
        }

        // A failed message reports 0 progress rather than the last value it reached.
        if (info.status != DOWNLOAD_STATUS_PROGRESS) {
            return 0;
        }

        MediaDownloadInfo mediaDownloadInfo = mediaIdDownloadMap.get(info.eTag);
        if (mediaDownloadInfo != null) {
            result = mediaDownloadInfo.progress;
        }

        return result;
    }

    @Override
    public void cancelDownload(String msgId) {
        // The shared transfer is only stopped when no other message still waits on the same etag.
        MsgDownloadingInfo info = downloadingMsgMap.remove(msgId);
        if (info != null) {
            MediaDownloadInfo mediaDownloadInfo = mediaIdDownloadMap.get(info.eTag);
            if (mediaDownloadInfo != null) {
                mediaDownloadInfo.msgIds.remove(msgId);
                if (mediaDownloadInfo.isNotDownloadTask()) {
                    mediaIdDownloadMap.remove(info.eTag);
                    RealIMClient.getMediaManager().cancelDownload(mediaDownloadInfo.requestId, null);
                }
            }
        }
    }

    /**
     * Cancels every resource request, then clears both maps. Callbacks that arrive later find no
     * entry and do nothing.
     */
    public synchronized void cancelAll() {
        for (Map.Entry<String, MediaDownloadInfo> entry : mediaIdDownloadMap.entrySet()) {
            RealIMClient.getMediaManager().cancelDownload(entry.getValue().requestId, null);
        }
        downloadingMsgMap.clear();
        mediaIdDownloadMap.clear();
    }

    @Override
    public int getRunningCount() {
        // This counts every message entry, including ones left with FAIL status.
        return downloadingMsgMap.size();
    }

    /**
     * 构建下载文件路径
     */
    private File _getDownloadFile(String etag, String ext) {
        // For example, etag "x/abc" with ext "pdf" gives static/abc.pdf. An empty ext gives
        // static/abc with no dot.
        ext = getCompatExt(ext);
        if (!TextUtils.isEmpty(ext)) {
            ext = "." + ext;
        }
        String fileName = getCompatEtag(etag) + ext;
        return new File(LocalFileManager.getFileDir("static"), fileName);
    }

    /**
     * 下载完成
     */
    private void completeDownload(MediaDownloadInfo mediaDownloadInfo) {
        //构建目标文件
        String ext = getCompatExt(mediaDownloadInfo.suffix);
        if (!TextUtils.isEmpty(ext)) {
            ext = "." + ext;
        }
        // mediaDownloadInfo.eTag is already normalized, so this name matches the one
        // _getDownloadFile builds for the same FilePO.
        File destFile = new File(LocalFileManager.getFileDir("static"), mediaDownloadInfo.eTag + ext);
        //移动文件
        File tempFile = getDownloadTempFile(mediaDownloadInfo.eTag);
        try {
            LocalFileManager.renameTo(tempFile, destFile, true);
        } catch (IOException e) {
            for (String id : mediaDownloadInfo.msgIds) {
                MsgDownloadingInfo info = downloadingMsgMap.get(id);
                if (info != null) {
                    info.status = DOWNLOAD_STATUS_FAIL;
                }
                MessageListenerProvider.getInstance().notifyMessageDownloadChanged(id);
            }
            // Clearing the set stops the onSuccess loop from removing the FAIL entries set just
            // above.
            mediaDownloadInfo.msgIds.clear();
        }
    }

    private File getDownloadTempFile(String eTag) {
        return new File(LocalFileManager.getFileDir("static"), eTag + ".download");
    }

    /**
     * Null becomes "", and anything up to the last '/' is stripped.
     */
    private static String getCompatEtag(String etag) {
        if (!TextUtils.isEmpty(etag)) {
            int index = etag.lastIndexOf("/");
            if (index >= 0) {
                etag = etag.substring(index + 1);
            }
        }
        if (etag == null) {
            etag = "";
        }
        return etag;
    }

    private static String getCompatExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return "";
        }
        // Strips everything up to the last '/' or '\', so "a\b/pdf" becomes "pdf".
        int index = Math.max(ext.lastIndexOf('/'), ext.lastIndexOf('\\'));
        if (index >= 0) {
            ext = ext.substring(index + 1);
        }
        return ext;
    }
}
