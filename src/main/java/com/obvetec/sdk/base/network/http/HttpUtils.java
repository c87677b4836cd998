/*
 * Helpers that shape requests and parse responses for the common API. postRequestBody turns a
 * payload into the form-encoded envelope built by CommonRequestDTOFactory. realRequest checks the
 * method and query use, then adds language and token headers. responseValue parses a body into
 * CommonResponseBodyDTO without consuming the original stream.
 */
package com.obvetec.sdk.base.network.http;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.obvetec.sdk.base.network.http.exception.ConvertResponseBodyException;
import com.obvetec.sdk.base.utils.ConvertGson;

import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class HttpUtils {

    public static final String HEADER_TOKEN = "HTTP-AUTHORIZATION";

    /**
     * 将json请求转换为表单提交
     * @param postRequest 请求的实体
     * @return 表单RequestBody
     */
    public static RequestBody postRequestBody(Object postRequest) {
        CommonRequestParamDTO dto = CommonRequestDTOFactory.generationCommonRequestDTO(postRequest);

        return new FormBody.Builder()
                .add("content", dto.getContent())
                .add("timestamp", dto.getTimestamp() + "")
                .add("nonce", dto.getNonce())
                .add("sign", dto.getSign())
                .build();
    }

    /**
     * 添加语言头，并在允许时添加令牌头
     * @param token 令牌
     * @param request      request
     */
    public static Request realRequest(String token, Request request) {
        String method = request.method();
        if (HttpMethod.isNotSupportMethod(method)) {
            throw new UnsupportedOperationException(method);
        }
        HttpUrl httpUrl = request.url();
        Set<String> queryParameterNames = httpUrl.queryParameterNames();
        HttpUrl.Builder httpUrlNewBuilder = httpUrl.newBuilder();
        // Only GET may carry URL query parameters; other methods must send their data in the body.
        if (!"GET".equals(method) && !queryParameterNames.isEmpty()) {
            throw new UnsupportedOperationException(httpUrl + method + "not support url query");
        }
        // addHeader appends, so a Content-Language header already on the request stays alongside
        // the new one. The URL is rebuilt from an unchanged builder.
        Request.Builder requestBuilder = request.newBuilder()
                .addHeader("Content-Language", getLanguage())
                .url(httpUrlNewBuilder.build());
        // The token is skipped when it is empty and for paths under "/applog".
        if (!TextUtils.isEmpty(token) && isAllowAddToken(token, httpUrl)) {
            requestBuilder.addHeader(HEADER_TOKEN, token);
        }
        return requestBuilder.build();
    }

    private static boolean isAllowAddToken(String token, HttpUrl httpUrl) {
        if (token != null && !token.isEmpty()) {
            // Prefix match, so a path such as "/applogs" is also excluded.
            return !httpUrl.encodedPath().startsWith("/applog");
        }
        return false;
    }

    /**
     * 获取一个通用返回参数DTO
     */
    public static CommonResponseBodyDTO responseValue(ResponseBody responseBody) {
        //如果内容为空或者请求长度为0，抛出自定义错误
        if(responseBody == null || responseBody.contentLength() == 0){
            // Only a body known to be empty is rejected here; an unknown length (-1) goes on to
            // parsing.
            throw new ConvertResponseBodyException("服务器返回数据异常！", responseBody);
        }
        Buffer clone = null;
        try {
            BufferedSource source = responseBody.source();
            // Loads the whole body into the source's buffer. Parsing a clone of that buffer leaves
            // the original bytes unread for later consumers.
            source.request(Long.MAX_VALUE);
            // Buffer the entire body.
            clone = source.getBuffer().clone();
            JsonReader reader = new JsonReader(new InputStreamReader(clone.inputStream()));
            return ConvertGson.fromJson(reader, CommonResponseBodyDTO.class);
        } catch (Exception e) {
            // Reading failures and JSON failures both produce the same exception and message.
            throw new ConvertResponseBodyException("服务器数据格式错误!", responseBody);
        }finally {
            if(clone != null){
                clone.close();
            }
        }
    }

    private static String getLanguage(){
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if(TextUtils.isEmpty(country)) {
            return  language;
        } else {
            // For example "zh_CN"; when the country is empty, only the language is returned, such
            // as "en".
            return language + "_" + country;
        }

    }
}
