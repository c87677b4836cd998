package com.obvetec.sdk.im.common.im.rx3;

import com.obvetec.sdk.im.common.im.exception.IMSDKException;
import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.ErrorInfo;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Bridges the SDK callbacks to RxJava Singles. Errors arrive as IMSDKException; once the Single is
 * disposed, late callbacks are dropped.
 */
public class Rx3Helper {

    /**
     * The emitter may take a supertype of the callback's value, e.g. a SingleEmitter<Object> for
     * an IValueCallback<QIMGroupChangedResult>.
     */
    public static <T> IValueCallback<T> valueCallback(final SingleEmitter<? super T> emitter) {
        return new IValueCallback<T>() {
            @Override
            public void onSuccess(T data) {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(data);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                emitter.tryOnError(new IMSDKException(error));
            }
        };
    }

    /**
     * Success carries no value, so the Single gets an empty string.
     */
    public static ICallback callback(final SingleEmitter<String> emitter) {
        return new ICallback() {
            @Override
            public void onSuccess() {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess("");
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                emitter.tryOnError(new IMSDKException(error));
            }
        };
    }
}
