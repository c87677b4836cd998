/*
 * Contract for one asynchronous request: enqueue starts it and later reports the outcome through
 * Callback, as success with the response or failure with a SocketException, while cancel stops it
 * and the two queries tell whether it was started or stopped.
 */
package com.obvetec.sdk.im.core.network.mqtt.request;

import com.obvetec.sdk.im.core.caught.SocketException;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;

public interface IRequestCall {
    /**
     * Returns the original request that initiated this call.
     */
    CommonRequest request();

    /**
     * 异步加入队列
     */
    void enqueue(Callback callback);

    /**
     * 取消请求
     */
    void cancel();

    boolean isExecuted();

    boolean isCanceled();

    interface Callback {
        /**
         * 请求成功时回调
         */
        void onSuccess(SocketResponse response);

        /**
         * 请求失败时回调
         */
        void onFailure(SocketException e);
    }
}
