/*
 * Turns any exception thrown further down the OkHttp chain into a synthetic response, so the
 * caller receives a response object instead of the exception. intercept forwards the request. On
 * failure, errorResponse picks a localized message from the exception type and the network state,
 * then wraps it in a JSON CommonResponseBodyDTO with code -1000 and null data.
 */
package com.obvetec.sdk.im.repository.interceptor;

import com.obvetec.sdk.base.network.http.CommonResponseBodyDTO;
import com.obvetec.sdk.base.network.http.ContentType;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.base.utils.NetworkUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.conn.ConnectTimeoutException;

public class CatchExceptionInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        try {
            Request request = chain.request();
            return chain.proceed(request);
        } catch (Exception e) {
            e.printStackTrace();
            // chain.request() is read again because the request variable exists only inside the
            // try block.
            return errorResponse(chain.request(), e);
        }
    }

    private static Response errorResponse(Request request, Exception e) {
        CommonResponseBodyDTO dto = new CommonResponseBodyDTO();
        dto.setCode(-1000);
        dto.setData(null);
        String msg;
        // Unreachable-host and refused-connection failures both depend on connectivity: if
        // NetworkUtils.isAvailable() is false the no-network string is used, otherwise the
        // server-failure string.
        if (e instanceof UnknownHostException || e instanceof NoRouteToHostException) {
            if (!NetworkUtils.isAvailable()) {
                msg = IMSdkManager.getApp().getString(R.string.SDK_NO_NETWORK);
            } else {
                msg = IMSdkManager.getApp().getString(R.string.SDK_SERVER_FAIL);
            }
        } else if (e instanceof ConnectException) {
            if (!NetworkUtils.isAvailable()) {
                msg = IMSdkManager.getApp().getString(R.string.SDK_NO_NETWORK);
            } else {
                msg = IMSdkManager.getApp().getString(R.string.SDK_SERVER_FAIL);
            }
        } else if (e instanceof ConnectTimeoutException) {
            msg = IMSdkManager.getApp().getString(R.string.SDK_TIMEOUT);
        } else if (e instanceof SocketTimeoutException) {
            msg = IMSdkManager.getApp().getString(R.string.SDK_REQUEST_TIMEOUT);
        } else {
            msg = IMSdkManager.getApp().getString(R.string.SDK_SERVER_FAIL);
        }
        dto.setMsg(msg);

        // Code 601 is not a standard HTTP status, which marks this response as built locally; the
        // same text fills both the status message and the body's msg.
        Response build = new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .message(msg)
                .code(601)
                .body(ResponseBody.create(ConvertGson.toJson(dto), ContentType.APPLICATION_JSON))
                .build();
        return build;
    }
}
