// Stand-in for the okhttputils library's Callback (not served by any registry). As in the fork the
// app uses, onError also receives the response (null when none arrived).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Main thread, before the request is sent.
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * Main thread, after onResponse or onError.
     */
    public void onAfter(int id) {
    }

    /**
     * Main thread; progress runs from 0 to 1 of total bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Background thread: turns a successful response into the result.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
