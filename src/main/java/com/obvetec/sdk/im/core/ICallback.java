/*
 * Completion callback with no result: onSuccess, or onError with an ErrorInfo.
 */
package com.obvetec.sdk.im.core;

import com.obvetec.sdk.im.core.caught.ErrorInfo;

public interface ICallback {


    void onSuccess();

    void onError(ErrorInfo error);
}
