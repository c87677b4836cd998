/*
 * Completion callback that passes a typed result to onSuccess, or an ErrorInfo to onError.
 */
package com.obvetec.sdk.im.core;

import com.obvetec.sdk.im.core.caught.ErrorInfo;

public interface IValueCallback<T> {


    void onSuccess(T data);

    void onError(ErrorInfo error);
}
