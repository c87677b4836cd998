/*
 * Signs each request with the logged-in user's access key and reduces the reply to one of three
 * shapes. proceed rewrites the request through HttpUtils.realRequest, logs it in debug builds, and
 * sends it. It then checks both the HTTP status and the business code inside the JSON body. A 200
 * whose body code is also 200 passes through unchanged, and a 200 with any other body code is
 * relabelled with that code. Any other status, or a body that cannot be converted, is replaced by
 * a fixed 400 error.
 */
package com.obvetec.sdk.im.repository.interceptor;

import android.text.TextUtils;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.network.http.CommonResponseBodyDTO;
import com.obvetec.sdk.base.network.http.ContentType;
import com.obvetec.sdk.base.network.http.HttpUtils;
import com.obvetec.sdk.base.network.http.exception.ConvertResponseBodyException;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.IMSdkManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MqttServerInterceptor implements Interceptor {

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
        // getLoginInfo() must return a value here, so this interceptor can only be used once login
        // info has been stored.
        request = HttpUtils.realRequest(IMSdkManager.getInstance().getLoginInfo().getAccessKey(), request);
        // The logger is created for each request and only in debug mode; it receives both the
        // original and the rewritten request.
        HttpLogger logger = BaseSdkManager.isDebug() ? new HttpLogger() : null;
        if (logger != null) {
            logger.prepareRequest(chain.request(), request, chain);
        }
        Response response = chain.proceed(request);
        if (logger != null) {
            logger.completeResponse(response);
        }
        if (response.code() == 200) {
            try {
                CommonResponseBodyDTO responseBody = HttpUtils.responseValue(response.body());
                // Business errors keep the body as sent. For example, HTTP 200 with body code 401
                // reaches the caller as a response whose code() is 401.
                if (responseBody.getCode() != 200) {
                    return response.newBuilder()
                            .code(responseBody.getCode())
                            .body(response.body())
                            .build();
                }
            } catch (ConvertResponseBodyException e) {
                return parseResponseBodyExceptionResponse(response);
            }

        } else {
            return parseResponseBodyExceptionResponse(response);
        }
        return response;
    }

    /**
     * Builds the replacement reply: HTTP 400 with a JSON body of code 500, a fixed message and
     * empty data. newBuilder keeps the original request, protocol and headers. For example, an
     * HTTP 503 reaches the caller as 400 with body code 500.
     */
    private static Response parseResponseBodyExceptionResponse(Response response) {

        CommonResponseBodyDTO responseBodyDTO = new CommonResponseBodyDTO();
        responseBodyDTO.setCode(500);
        responseBodyDTO.setMsg("服务器异常，请稍后重试");
        responseBodyDTO.setData("");
        // The original body is closed before it is dropped so its connection resources are
        // released.
        if (response.body() != null) {
            response.body().close();
        }
        response = response.newBuilder()
                .code(400)
                .body(ResponseBody.create(ConvertGson.toJson(responseBodyDTO), ContentType.APPLICATION_JSON))
                .build();
        return response;
    }
}
