/*
 * Signs each request with the SDK's HTTP auth token and collapses any non-200 HTTP status into one
 * fixed error reply. Unlike MqttServerInterceptor, it never reads the body of a successful
 * response, so business codes inside a 200 reply are left for the caller to interpret. Debug
 * builds also pass the original request, the rewritten request and the final response to
 * HttpLogger.
 */
package com.obvetec.sdk.im.repository.interceptor;

import android.text.TextUtils;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.network.http.CommonResponseBodyDTO;
import com.obvetec.sdk.base.network.http.ContentType;
import com.obvetec.sdk.base.network.http.HttpUtils;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.IMSdkManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ServerInterceptor implements Interceptor {

    private static boolean isWifiProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt(port != null ? port : "-1");
        return (!TextUtils.isEmpty(proxyHost) && proxyPort != -1);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        return proceed(chain);

    }

    private static Response forbidWifiProxyResponse(Request request) {
        CommonResponseBodyDTO responseBodyDTO = new CommonResponseBodyDTO();
        responseBodyDTO.setCode(-1000);
        responseBodyDTO.setData("请关闭手机代理");

        Response build = new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .message("请关闭手机代理")
                .code(601)
                .body(ResponseBody.create(ConvertGson.toJson(responseBodyDTO), ContentType.APPLICATION_JSON))
                .build();
        return build;
    }

    private static Response forbidVPNResponse(Request request) {
        CommonResponseBodyDTO responseBodyDTO = new CommonResponseBodyDTO();
        responseBodyDTO.setCode(-1000);
        responseBodyDTO.setData("请关闭手机VPN");

        Response build = new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .message("请关闭手机VPN")
                .code(601)
                .body(ResponseBody.create(ConvertGson.toJson(responseBodyDTO), ContentType.APPLICATION_JSON))
                .build();
        return build;
    }

    private Response proceed(Chain chain) throws IOException {
        Request request = chain.request();
        // realRequest returns the request that is actually sent; chain.request() still holds the
        // unsigned one, which is why the logger is given both.
        request = HttpUtils.realRequest(IMSdkManager.getHttpAuthToken(), request);
        HttpLogger logger = BaseSdkManager.isDebug() ? new HttpLogger() : null;
        if (logger != null) {
            logger.prepareRequest(chain.request(), request, chain);
        }
        Response response = chain.proceed(request);
        if (logger != null) {
            logger.completeResponse(response);
        }
        // Only exactly 200 passes through. A 201, a 204, or a 3xx that reaches this point is also
        // rewritten to the 400 error.
        if (response.code() != 200) {
            return parseResponseBodyExceptionResponse(response);
        }
        return response;

    }

    /**
     * Builds the replacement reply: HTTP 400 carrying a JSON CommonResponseBodyDTO with code 500,
     * the fixed message and empty data. For example, a 404 from the server reaches the caller as
     * 400 with body code 500.
     */
    private static Response parseResponseBodyExceptionResponse(Response response) {

        CommonResponseBodyDTO responseBodyDTO = new CommonResponseBodyDTO();
        responseBodyDTO.setCode(500);
        responseBodyDTO.setMsg("服务器异常，请稍后重试");
        responseBodyDTO.setData("");
        // Closing the unread original body releases the connection before the response is swapped.
        ResponseBody originalBody = response.body();
        if (originalBody != null) {
            originalBody.close();
        }
        response = response.newBuilder()
                .code(400)
                .body(ResponseBody.create(ConvertGson.toJson(responseBodyDTO), ContentType.APPLICATION_JSON))
                .build();
        return response;
    }
}
