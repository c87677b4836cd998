/*
 * Sends string bodies over HttpURLConnection and returns the response as a string, with settings
 * and hooks held on the instance. doPost turns the text into bytes with the RequestEncoder,
 * defaulting to SimpleRequestEncoder, opens a connection through openConnection, writes the body
 * and hands off to handleResponse; doGet skips the body. handleResponse turns any non-2xx status
 * into a ResponseException, unwraps a gzip response, reads it with the ResponseReader and passes
 * the text to the response logger if one is set. One charset, UTF-8 unless set, drives request
 * bytes, the Content-Type header and response decoding.
 */
package net.evsavan.commons.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import net.evsavan.commons.lang.Checks;
import net.evsavan.commons.lang.Networks;

/**
 * HTTP请求
 */
public class StringHttpClient {
    
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    
    public static final String PROPERTY_CONTENT_LEN = "Content-Length";
    public static final String PROPERTY_CONTENT_TYPE = "Content-Type";
    public static final String PROPERTY_CONNECTION = "Connection";
    public static final String PROPERTY_CONTENT_ENCODING = "Content-Encoding";
    public static final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";
    

    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_APPLICATION_OCTETSTREAM = "application/octet-stream";
    public static final String CONNECTION_KEEP_ALIVE = "Keep-Alive";
    
    public static final String GZIP = "gzip";

    private final String url;
    private final String contentType;
    private final Map<String, String> httpProperties;
    /**
     * In milliseconds: 3000 to connect, and 3 * 60 * 1000 = 180000, three minutes, to read.
     */
    private int connectTimeout = 3000;
    private int readTimeout = 3 * 60 * 1000;
    private SSLContext sslContext;
    private HostnameVerifier hostNameVerifier;
    /**
     * Null means UTF-8; it is read only through getCharset.
     */
    private String charset;
    private boolean acceptCompress;
    private RequestEncoder requestEncoder;
    /**
     * Filled in lazily by handleResponse when left null.
     */
    private ResponseReader responseReader;
    private CallLogger requestLogger;
    private CallLogger responseLogger;
    
    /**
     * Shared by all instances; it keeps no state of its own.
     */
    private static final RequestEncoder DEFAULT_REQUEST_ENCODER = new SimpleRequestEncoder();

    /**
     * @param url     请求的URL
     */
    public StringHttpClient(String url) {
        this(url, CONTENT_TYPE_APPLICATION_JSON);
    }
    
    /**
     * @param url     请求的URL
     */
    public StringHttpClient(String url, String contentType) {
        Checks.verifyNotNull(url, "url");
        Checks.verifyNotNull(contentType, "contentType");
        this.url = url;
        this.contentType = contentType;
        this.httpProperties = new LinkedHashMap<>();
    }

    /**
     * Used by the default encoder, the Content-Type header, error-body reading and the default
     * response reader.
     */
    public String getCharset() {
        return charset == null ? "UTF-8" : charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isAcceptCompress() {
        return acceptCompress;
    }

    /**
     * When true each request asks for gzip through Accept-Encoding; handleResponse unpacks only
     * what the server marks as gzip.
     */
    public StringHttpClient setAcceptCompress(boolean acceptCompress) {
        this.acceptCompress = acceptCompress;
        return this;
    }

    public StringHttpClient setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public StringHttpClient setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
    
    public StringHttpClient setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
        return this;
    }

    public StringHttpClient setHostNameVerifier(HostnameVerifier hostNameVerifier) {
        this.hostNameVerifier = hostNameVerifier;
        return this;
    }
    
    /**
     * Replaces both the SSL context and the hostname verifier with the ones Networks provides; a
     * later setSslContext or setHostNameVerifier overrides them again.
     */
    public StringHttpClient exemptSSL() throws KeyManagementException, NoSuchAlgorithmException {
        this.sslContext = Networks.exemptSSLContext();
        this.hostNameVerifier = Networks.exemptHostnameVerifier();
        return this;
    }

    /**
     * Applied after the built-in headers in openConnection, so the same key here wins over
     * Connection, Content-Type, Content-Encoding or Accept-Encoding.
     */
    public StringHttpClient setHttpProperty(String key, String value) {
        Checks.verifyNotNull(key, "key");
        Checks.verifyNotNull(value, "value");
        httpProperties.put(key, value);
        return this;
    }

    public StringHttpClient setRequestLogger(CallLogger requestLogger) {
        this.requestLogger = requestLogger;
        return this;
    }

    public StringHttpClient setResponseLogger(CallLogger responseLogger) {
        this.responseLogger = responseLogger;
        return this;
    }

    public StringHttpClient setRequestEncoder(RequestEncoder requestEncoder) {
        this.requestEncoder = requestEncoder;
        return this;
    }
    
    public StringHttpClient setResponseReader(ResponseReader responseReader) {
        this.responseReader = responseReader;
        return this;
    }
    
    /**
     * 提交POST请求
     * 
     * @param requestText 请求数据对象
     * @return 返回字符串
     */
    public String doPost(String requestText) throws Exception {
        return doPost(requestText, false);
    }
    
    /**
     * 提交POST请求
     * 
     * @param requestText 请求数据对象
     * @param requestGzip 压缩请求数据
     * @return 返回字符串
     */
    public String doPost(String requestText, boolean requestGzip) throws Exception {
        byte[] data;
        // A custom encoder takes over completely, including gzip handling; otherwise the shared
        // default is used.
        if (requestEncoder != null) {
            data = requestEncoder.encode(this, requestText, requestGzip);
        } else {
            data = DEFAULT_REQUEST_ENCODER.encode(this, requestText, requestGzip);
        }
        
        URL postUrl = new URL(url);
        // Encoding happens first, so an encoding failure is thrown before any connection is set
        // up.
        HttpURLConnection con = openConnection(METHOD_POST, postUrl, requestGzip);

        try {
            if (requestLogger != null) {
                // The logger gets the original text, not the encoded or gzipped bytes.
                requestLogger.log(requestText);
            }
            
            // Null data, which the default encoder returns only for null text, sends no body and a
            // zero Content-Length.
            if (data != null) {
                con.getOutputStream().write(data);
                con.getOutputStream().flush();
                con.getOutputStream().close();
            } else {
                con.setRequestProperty(PROPERTY_CONTENT_LEN, "0");
            }
            return handleResponse(con);
        } finally {
            // Runs whether handleResponse returns or throws.
            con.disconnect();
        }
    }
    
    /**
     * 提交GET请求
     * 
     * @return 返回字符串
     */
    public String doGet() throws Exception {
        URL getUrl = new URL(url);
        HttpURLConnection con = openConnection(METHOD_GET, getUrl, false);
        try {
            if (requestLogger != null) {
                // For GET the logged text is the URL, since there is no body.
                requestLogger.log(url);
            }
            con.connect();
            return handleResponse(con);
        } finally {
            con.disconnect();
        }
    }
    
    private String handleResponse(HttpURLConnection con) throws Exception {
        int statusCode = con.getResponseCode();
        // Only 200 to 299 pass; a 3xx status also throws, but with no details, because the error
        // body is read only for 400 and above.
        if (statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            String message = con.getResponseMessage();
            StringBuilder details = new StringBuilder();
            if (statusCode >= 400) {
                InputStream error = con.getErrorStream();
                if (error != null) {
                    // Lines are rejoined with the platform separator and the final line break is
                    // dropped: a body a\nb\n gives details a + separator + b.
                    String br = System.getProperty("line.separator");
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(error, getCharset()));
                    String s;
                    boolean first = true;
                    while ((s = reader.readLine()) != null) {
                        if (first) {
                            first = false;
                        } else {
                            details.append(br);
                        }
                        details.append(s);
                    }
                }
            }
            // Details are attached only when the error body had text.
            throw details.length() > 0
                    ? new ResponseException(statusCode, message, details.toString())
                    : new ResponseException(statusCode, message);
        }

        InputStream responseIn;
        // Only a Content-Encoding of gzip, in any letter case, triggers decompression; other
        // encodings are read raw.
        if (GZIP.equalsIgnoreCase(con.getHeaderField(PROPERTY_CONTENT_ENCODING))) {
            responseIn = new GZIPInputStream(con.getInputStream());
        } else {
            responseIn = con.getInputStream();
        }
        
        if (responseReader == null) {
            // The default reader captures the charset current at this first response and is kept
            // for later calls.
            responseReader = new SimpleResponseReader(getCharset());
        }
        String r = responseReader.read(responseIn);
        if (responseLogger != null) {
            responseLogger.log(r);
        }
        return r;
    }

    /**
     * Protected so subclasses can change connection setup; built-in headers are set first and
     * custom properties last.
     */
    protected HttpURLConnection openConnection(String method, URL url, boolean requestGzip) throws Exception {
        HttpURLConnection con = Networks.connect(url, sslContext, hostNameVerifier);

        con.setRequestMethod(method);
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        con.setRequestProperty(PROPERTY_CONNECTION, CONNECTION_KEEP_ALIVE);
        
        if (requestGzip) {
            // A gzipped body is announced as application/octet-stream, replacing the configured
            // content type and its charset.
            con.setRequestProperty(PROPERTY_CONTENT_ENCODING, GZIP);
            con.setRequestProperty(PROPERTY_CONTENT_TYPE, CONTENT_TYPE_APPLICATION_OCTETSTREAM);
        } else {
            // Example: the default client sends application/json; charset=UTF-8.
            con.setRequestProperty(PROPERTY_CONTENT_TYPE, contentType + "; charset=" + getCharset());
        }
        
        if (acceptCompress) {
            con.setRequestProperty(PROPERTY_ACCEPT_ENCODING, GZIP);
        }
        
        for (Map.Entry<String,String> entry : httpProperties.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
        }

        return con;
    }

    /**
     * HTTP请求内容格式化器
     */
    public interface RequestEncoder {
        /**
         * 将请求内容格式化为byte数组
         * 
         * @param transport
         * @param requestText  请求的字符串
         * @param requestGzip  请求内容是否需要Gzip压缩
         * @return byte[]
         */
        byte[] encode(StringHttpClient transport, String requestText, boolean requestGzip) throws Exception;
    }

    /**
     * Returns null for null text, otherwise the text's bytes in the client's charset, gzipped when
     * requested.
     */
    public static class SimpleRequestEncoder implements RequestEncoder {
        @Override
        public byte[] encode(StringHttpClient transport, String requestText, boolean requestGzip) throws Exception {
            byte[] data = null;
            if (requestText != null) {
                String charset = transport.getCharset();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                if (requestGzip) {
                    GZIPOutputStream gzout = new GZIPOutputStream(bout);
                    gzout.write(requestText.getBytes(charset));
                    // finish writes the remaining compressed data and the gzip trailer, which must
                    // happen before bout is read.
                    gzout.finish();
                    gzout.close();
                } else {
                    bout.write(requestText.getBytes(charset));
                }
                data = bout.toByteArray();
            }
            return data;
        }
    }

    /**
     * HTTP返回内容读取器
     */
    public interface ResponseReader {

        /**
         * 读取返回内容
         * 
         * @param responseIn  返回数据输入流
         * @return 返回的字符串
         */
        String read(InputStream responseIn) throws Exception;
    }
    
    /**
     * Reads the whole stream in 4096-char chunks, decoding with the charset given at construction,
     * and closes the stream in the finally block.
     */
    public static class SimpleResponseReader implements ResponseReader {
        private final String charset;

        public SimpleResponseReader(String charset) {
            this.charset = charset;
        }

        @Override
        public String read(InputStream responseIn) throws Exception {
            BufferedReader buf = new BufferedReader(new InputStreamReader(
                    responseIn, charset));
            try {
                StringBuilder sb = new StringBuilder();
                char[] cbuf = new char[4096];
                int n;
                while ((n = buf.read(cbuf)) != -1) {
                    sb.append(cbuf, 0, n);
                }
                return sb.toString();
            } finally {
                buf.close();
            }
        }
    }
    
    /**
     * Receives the request text or URL before sending, and the response text after it.
     */
    public interface CallLogger {
        /**
         * 记录日志
         * 
         * @param message
         */
        void log(String message);
    }
    
    /**
     * 创建StringHttpClient
     * 
     * @param url
     */
    public static StringHttpClient forRequest(String url) {
        // Shortcut for a client with the application/json content type.
        return new StringHttpClient(url);
    }
    

}
