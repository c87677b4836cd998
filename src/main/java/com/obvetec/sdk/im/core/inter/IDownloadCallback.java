package com.obvetec.sdk.im.core.inter;

import com.obvetec.sdk.im.core.caught.ErrorInfo;

/**
 * @Description: 下载回调
 */
public interface IDownloadCallback {

    /**
     * Completion carries no result, unlike IUploadCallback.onSuccess, which receives a string.
     */
    void onSuccess();

    void onFailure(ErrorInfo errorInfo);

    /**
     * 下载进度回调
     *
     * @param progress 下载进度
     */
    void onProgress(int progress);

}
