/*
 * Declares the public API for downloading chat message file attachments, with integer status codes
 * and one lazily created shared instance backed by RealDownloadMessageManager. Callers read a
 * message's status, start a download, poll its progress and cancel it, all keyed by message id.
 */
package com.obvetec.sdk.im.module.chat.message.download;

import android.content.Context;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;

import java.io.File;

public abstract class DownloadMessageManager {
    /**
     * Returned when a message cannot be downloaded: it is not a file message, is neither received
     * nor arrived, or has no size or no URL.
     */
    public static final int DOWNLOAD_STATUS_ILLEGAL = -1;
    public static final int DOWNLOAD_STATUS_NONE = 0;
    public static final int DOWNLOAD_STATUS_PROGRESS = 1;
    public static final int DOWNLOAD_STATUS_FAIL = 2;
    public static final int DOWNLOAD_STATUS_COMPLETE = 3;
    private static volatile DownloadMessageManager INSTANCE;

    /**
     * Creates the instance on first use without locking, and keeps the context from that first
     * call; later calls ignore their argument.
     */
    public static DownloadMessageManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RealDownloadMessageManager(context);
        }
        return INSTANCE;
    }

    /**
     * 获取正在下载的消息数量
     */
    public abstract int getRunningCount();

    //获取下载状态
    public abstract int getDownloadMessageStatus(ChatMessageV2PO messagePO);

    //获取下载状态
    public abstract int getDownloadMessageStatus(String msgId, FilePO filePO);

    //下载文件消息
    public abstract void downloadFileMessage(String msgId, FilePO filePO);

    //获取本地文件
    public abstract File getDownloadFile(FilePO filePO);

    //获取下载进度
    public abstract int getDownloadMessageProgress(ChatMessageV2PO messagePO);

    //获取下载进度
    public abstract int getDownloadMessageProgress(String msgId);

    //取消下载
    public abstract void cancelDownload(String msgId);

    //取消全部下载
    public abstract void cancelAll();
}
