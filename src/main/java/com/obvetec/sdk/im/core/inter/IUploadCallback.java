/*
 * Upload callback reporting progress, a string result on success, or an ErrorInfo on failure.
 */
package com.obvetec.sdk.im.core.inter;

import com.obvetec.sdk.im.core.caught.ErrorInfo;

public interface IUploadCallback {

    void onSuccess(String s);

    void onFailure(ErrorInfo errorInfo);

    void onProgress(int progress);

}
