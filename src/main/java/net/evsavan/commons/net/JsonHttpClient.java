/*
 * Turns a request object into JSON text, sends it through a wrapped StringHttpClient and turns the
 * response text back into a typed result. Configuration setters only forward to that client and
 * return this so they can be chained. Both constructors require an encoder; the decoder is missing
 * only for JsonHttpNoticer, whose results are null or discarded. Instances come from the public
 * constructor or from the forRequest and forNotice factories.
 */
package net.evsavan.commons.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import net.evsavan.commons.lang.Checks;

/**
 * JSON HTTP请求
 * 
 * @param <R> 返回结果类型
 */
public class JsonHttpClient<R> {
    
    /**
     * Protected so JsonHttpNoticer can post without going through decode; the wrapped client
     * defaults to the application/json content type.
     */
    protected final StringHttpClient client;
    private final JsonEncoder jsonEncoder;
    private final JsonDecoder<R> jsonDecoder;

    /**
     * @param url        请求的URL
     * @param jsonEncoder  请求数据的JSON格式化器
     * @param jsonDecoder  返回数据的JSON解析器
     */
    public JsonHttpClient(String url, JsonEncoder jsonEncoder, JsonDecoder<R> jsonDecoder) {
        Checks.verifyNotNull(jsonEncoder, "encoder");
        Checks.verifyNotNull(jsonDecoder, "decoder");
        
        this.client = new StringHttpClient(url);
        this.jsonEncoder = jsonEncoder;
        this.jsonDecoder = jsonDecoder;
    }

    /**
     * @param url          请求的URL
     * @param jsonEncoder  请求数据的JSON格式化器
     */
    private JsonHttpClient(String url, JsonEncoder jsonEncoder) {
        Checks.verifyNotNull(jsonEncoder, "encoder");
        this.client = new StringHttpClient(url);
        this.jsonEncoder = jsonEncoder;
        this.jsonDecoder = null;
    }

    /**
     * When enabled, gzip-encoded responses are requested and unpacked by the wrapped client.
     */
    public JsonHttpClient<R> setAcceptCompress(boolean acceptCompress) {
        client.setAcceptCompress(acceptCompress);
        return this;
    }

    public JsonHttpClient<R> setConnectTimeout(int connectTimeout) {
        client.setConnectTimeout(connectTimeout);
        return this;
    }

    public JsonHttpClient<R> setReadTimeout(int readTimeout) {
        client.setReadTimeout(readTimeout);
        return this;
    }
    
    public JsonHttpClient<R> setSslContext(SSLContext sslContext) {
        client.setSslContext(sslContext);
        return this;
    }

    public JsonHttpClient<R> setHostNameVerifier(HostnameVerifier hostNameVerifier) {
        client.setHostNameVerifier(hostNameVerifier);
        return this;
    }

    public JsonHttpClient<R> setHttpProperty(String key, String value) {
        client.setHttpProperty(key, value);
        return this;
    }

    public JsonHttpClient<R> setRequestLogger(StringHttpClient.CallLogger requestLogger) {
        client.setRequestLogger(requestLogger);
        return this;
    }

    public JsonHttpClient<R> setResponseLogger(StringHttpClient.CallLogger responseLogger) {
        client.setResponseLogger(responseLogger);
        return this;
    }

    public JsonHttpClient<R> setRequestEncoder(StringHttpClient.RequestEncoder requestEncoder) {
        client.setRequestEncoder(requestEncoder);
        return this;
    }

    public JsonHttpClient<R> setResponseReader(StringHttpClient.ResponseReader responseReader) {
        client.setResponseReader(responseReader);
        return this;
    }
    
    /**
     * Sends the body uncompressed.
     */
    public R call(Object request) throws Exception {
        return call(request, false);
    }
    
    /**
     * 提交请求
     * 
     * @param request 请求数据对象
     * @param requestGzip 压缩请求数据
     * @return 返回结果(decode方法返回值)
     */
    public R call(Object request, boolean requestGzip) throws Exception {
        // A String request is sent as is, any other object goes through the encoder, and null
        // becomes null text.
        String requestText = encode(request);
        // With the default request encoder, null text means an empty body with Content-Length 0.
        String response = client.doPost(requestText, requestGzip);
        return decode(response);
    }
    
    /**
     * 提交GET请求
     * 
     * @return 返回结果(decode方法返回值)
     */
    public R callGet() throws Exception {
        // No request body is sent and the encoder is not used.
        String response = client.doGet();
        return decode(response);
    }
    
    /**
     * For example a String such as {"a":1} passes through unchanged, while a map is handed to
     * toJson.
     */
    protected String encode(Object request) throws Exception {
        return request != null ? (request instanceof String)
                ? (String) request : jsonEncoder.toJson(request) : null;
    }
    
    protected R decode(String response) throws Exception {
        // Returns null without decoding when no decoder is set, which happens only in
        // JsonHttpNoticer.
        return jsonDecoder == null ? null : jsonDecoder.fromJson(response);
    }
    
    /**
     * JSON数据格式化器
     */
    public interface JsonEncoder {
        
        /**
         * 格式化
         * @param obj 原始对象
         * @return JSON文本
         */
        String toJson(Object obj) throws Exception;
    }
    
    /**
     * JSON数据解析器
     * 
     * @param <R> 返回结果类型
     */
    public interface JsonDecoder<R> {
        
        /**
         * 解析数据
         * 
         * @param jsonText  JSON文本
         * @return 解析后的对象
         */
        R fromJson(String jsonText) throws Exception;
    }
    
    /**
     * Post-only client with Void results: responses are read by the wrapped client but never
     * decoded.
     */
    public static class JsonHttpNoticer extends JsonHttpClient<Void> {
        
        /**
         * @param url          请求的URL
         * @param jsonEncoder  请求数据的JSON格式化器
         */
        protected JsonHttpNoticer(String url, JsonEncoder jsonEncoder) {
            super(url, jsonEncoder);
        }
        
        
        public void notice(Object request) throws Exception {
            notice(request, false);
        }
        
        /**
         * 提交请求
         * 
         * @param request 请求数据对象
         * @param requestGzip 压缩请求数据
         */
        public void notice(Object request, boolean requestGzip) throws Exception {
            // The response text is dropped; a non-2xx status still throws from the wrapped client.
            String requestText = encode(request);
            client.doPost(requestText, requestGzip);
        }
    }
    
    /**
     * 创建一个用于（无返回值）请求的简易通知器
     * 
     * @param url 请求的URL
     * @param jsonEncoder 请求数据的JSON格式化器
     * @return JsonHttpNoticer
     */
    public static JsonHttpNoticer forNotice(String url, JsonEncoder jsonEncoder) {
        // The noticer also inherits call and callGet, which return null here.
        return new JsonHttpNoticer(url, jsonEncoder);
    }

    /**
     * 创建JsonHTTPClient
     * 
     * @param url          请求的URL
     * @param jsonEncoder  请求数据的格式化
     * @param jsonDecoder  返回数据的解析器
     * @return JsonHttpClient
     */
    public static <R> JsonHttpClient<R> forRequest(String url, JsonEncoder jsonEncoder, JsonDecoder<R> jsonDecoder) {
        // Same as the public constructor; the type parameter is inferred from the decoder.
        return new JsonHttpClient<>(url, jsonEncoder, jsonDecoder);
    }
}
