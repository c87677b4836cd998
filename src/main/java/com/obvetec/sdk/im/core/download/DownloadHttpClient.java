/*
 * Lazily builds one shared OkHttp client with 30-second read and write timeouts on the first
 * getClient call, then returns that same instance.
 */
package com.obvetec.sdk.im.core.download;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadHttpClient {

    private static OkHttpClient okHttpClient;

    public static OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

}
