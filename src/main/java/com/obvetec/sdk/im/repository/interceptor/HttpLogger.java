/*
 * Writes two Logcat entries per call, one for the request and one for the response, each with its
 * first line, every header and, where allowed, the body text. The two calls share startNs.
 * prepareRequest must run before completeResponse on the same instance for the printed duration to
 * mean anything. Request bodies are printed only when textual and of known length within
 * MAX_BODY_LOG. Response bodies of any type are printed from a peeked copy of at most that many
 * bytes.
 */
package com.obvetec.sdk.im.repository.interceptor;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Debug log of one HTTP call. The interceptors create one per call, and only in debug mode:
 * prepareRequest before the call goes out, completeResponse when the answer is back.
 */
final class HttpLogger {

    private static final String TAG = "HttpLogger";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Bodies longer than this are not printed.
     */
    private static final long MAX_BODY_LOG = 64 * 1024L;

    /**
     * Written by prepareRequest and read by completeResponse. Without an earlier prepareRequest it
     * stays 0, and the printed time is then nanoTime's raw value converted to ms.
     */
    private long startNs;

    /**
     * Logs the signed request as it is sent. The original is only named when signing changed the
     * URL.
     */
    void prepareRequest(Request original, Request signed, Interceptor.Chain chain) {
        startNs = System.nanoTime();
        StringBuilder sb = new StringBuilder();
        sb.append("--> ").append(signed.method()).append(' ').append(signed.url());
        // OkHttp gives a connection only to network interceptors. In an application interceptor
        // this is null and no protocol is printed.
        if (chain.connection() != null) {
            sb.append(' ').append(chain.connection().protocol());
        }
        // URLs are compared with equals, so a signer that only adds headers produces no "original"
        // line.
        if (original != null && !original.url().equals(signed.url())) {
            sb.append("\n(original ").append(original.url()).append(')');
        }
        appendHeaders(sb, signed.headers());
        RequestBody body = signed.body();
        if (body != null) {
            sb.append('\n').append(describeRequestBody(body));
        }
        sb.append("\n--> END ").append(signed.method());
        Log.d(TAG, sb.toString());
    }

    void completeResponse(Response response) {
        // Truncating conversion: for example, 1,999,999 ns prints as 1ms.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        StringBuilder sb = new StringBuilder();
        sb.append("<-- ").append(response.code());
        // HTTP/2 responses carry no reason phrase, so the message can be empty and is skipped
        // then.
        if (response.message() != null && !response.message().isEmpty()) {
            sb.append(' ').append(response.message());
        }
        sb.append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)");
        appendHeaders(sb, response.headers());
        ResponseBody body = response.body();
        if (body != null) {
            try {
                // peekBody copies the bytes, so the caller can still read the body.
                ResponseBody copy = response.peekBody(MAX_BODY_LOG);
                // peekBody stops at MAX_BODY_LOG bytes, so a larger body shows only its first 64
                // KiB. A binary body is decoded as text here as well.
                sb.append('\n').append(copy.string());
            } catch (IOException e) {
                sb.append("\n(body not readable: ").append(e.getMessage()).append(')');
            }
        }
        sb.append("\n<-- END HTTP");
        Log.d(TAG, sb.toString());
    }

    private static void appendHeaders(StringBuilder sb, Headers headers) {
        for (int i = 0, size = headers.size(); i < size; i++) {
            sb.append('\n').append(headers.name(i)).append(": ").append(headers.value(i));
        }
    }

    private static String describeRequestBody(RequestBody body) {
        try {
            long length = body.contentLength();
            MediaType type = body.contentType();
            // A body is skipped when its type is not textual, its length is unknown (-1) or it
            // exceeds the cap. For example, a 100000-byte JSON body logs "(100000-byte body
            // omitted)", and an image of unknown length logs "(unknown-length body omitted)".
            if (!isPlainText(type) || length < 0 || length > MAX_BODY_LOG) {
                return "(" + (length < 0 ? "unknown-length" : length + "-byte") + " body omitted)";
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // Without a media type, or without a charset parameter on it, the text is read as
            // UTF-8.
            Charset charset = type == null ? UTF_8 : type.charset(UTF_8);
            return buffer.readString(charset == null ? UTF_8 : charset);
        } catch (IOException e) {
            return "(body not readable: " + e.getMessage() + ")";
        }
    }

    private static boolean isPlainText(MediaType type) {
        // A body with no declared type is treated as text.
        if (type == null) {
            return true;
        }
        String subtype = type.subtype();
        // Matching is by substring. "application/vnd.api+json" passes through "json", and
        // "text/html" passes through the main type.
        return "text".equals(type.type())
                || subtype.contains("json")
                || subtype.contains("x-www-form-urlencoded")
                || subtype.contains("xml");
    }
}
