package com.obvetec.sdk.im.core.msg;

import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.entity.model.QIMRequestId;
import com.obvetec.sdk.im.core.inter.IDownloadCallback;
import com.obvetec.sdk.im.core.inter.IUploadCallback;

import java.io.File;
import java.io.IOException;

/**
 * Upload and download tasks are identified by the caller's requestId. The same id is later passed
 * to cancel that task.
 */
public interface IMediaManager {
    /**
     * 图片/文件上传
     *
     * @param requestId 任务ID，取消上传时候使用
     * @param filePath  要上传的文件路径
     * @param callback  SDK提供的上传接口
     */
    void uploadFile(QIMRequestId requestId, String filePath, IUploadCallback callback);
    /**
     * 文件下载
     *
     * @param requestId 任务ID，取消下载时候使用
     * @param filePath 下载保存的完整路径
     * @param fileUrl  下载的地址
     * @param callback Sdk提供的下载接口
     */
    void downloadFile(QIMRequestId requestId, String filePath, String fileUrl, IDownloadCallback callback);

    /**
     * 获取本地文件的Etag
     *
     * @param file 本地的文件
     * @return 返回本地文件Eetag值，同时可以用来对比服务端返回的Eetag
     * @throws IOException
     */
    String getEtag(File file) throws IOException;

    /**
     * 取消指定的上传任务
     *
     * @param requestId 任务ID
     * @param callback
     */
    void cancelUpload(QIMRequestId requestId, ICallback callback);

    /**
     * 取消指定的下载任务
     *
     * @param requestId 任务ID
     * @param callback
     */
    void cancelDownload(QIMRequestId requestId, ICallback callback);
}
