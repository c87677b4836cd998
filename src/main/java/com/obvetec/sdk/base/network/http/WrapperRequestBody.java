/*
 * Wraps a RequestBody and passes every behavior on to it, while carrying a JSON string that
 * callers can read with getJson. The JSON is never written to the wire by this class.
 */
package com.obvetec.sdk.base.network.http;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class WrapperRequestBody extends RequestBody {

    private final String json;
    private final RequestBody mRequestBody;
    public WrapperRequestBody(String json, RequestBody requestBody){
        this.json = json;
        this.mRequestBody = requestBody;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public void writeTo(@NonNull BufferedSink bufferedSink) throws IOException {
        // Only the wrapped body is written and measured, so the wire bytes and length may differ
        // from the stored JSON.
        mRequestBody.writeTo(bufferedSink);
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public boolean isOneShot() {
        return mRequestBody.isOneShot();
    }

    @Override
    public boolean isDuplex() {
        return mRequestBody.isDuplex();
    }

    public RequestBody getRequestBody() {
        return mRequestBody;
    }

    public String getJson() {
        return json;
    }
}
