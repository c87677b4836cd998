/*
 * Adapts the update library's HttpManager interface to OkHttpUtils. GET and POST checks deliver
 * the response body as a string. Downloads save the file under the given directory and name, and
 * pass on start, progress, completion and error events. Each OkHttpUtils callback maps one-to-one
 * onto the matching library callback, and validateError turns every failure into a single message.
 */
package com.obvetec.sdk.base.upgarde;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class UpdateAppHttpUtil implements HttpManager {
    final static String TAG = "UpdateAppHttpUtil";

    /**
     * 异步get请求
     */
    @Override
    public void asyncGet(@NonNull String url, @Nullable Map<String, String> params, @NonNull final Callback callBack) {
        OkHttpUtils.get().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Response response, Exception e, int id) {
                // Failures reach the library as one text; validateError decides whether that text
                // carries the HTTP status code or the exception message.
                callBack.onError(validateError(e, response));
            }

            @Override
            public void onResponse(String result, int id) {
                callBack.onResponse(result);
            }
        });
    }

    /**
     * 异步Post请求
     */
    @Override
    public void asyncPost(@NonNull String url, @Nullable Map<String, String> params, @NonNull final Callback callBack) {

        // Same flow as asyncGet, but the params are sent with a POST request.
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {

            @Override
            public void onError(okhttp3.Call call, Response response, Exception e, int id) {
                callBack.onError(validateError(e, response));
            }

            @Override
            public void onResponse(String result, int id) {
                callBack.onResponse(result);
            }

        });
    }

    /**
     * 下载文件
     */
    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final FileCallback callBack) {
        OkHttpUtils.get().url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public void onBefore(Request request, int id) {
                        // Runs FileCallBack's own onBefore handling first, then tells the update
                        // library that the download has begun.
                        super.onBefore(request, id);
                        callBack.onBefore();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Progress is forwarded exactly as FileCallBack reports it, together with
                        // the total size.
                        callBack.onProgress(progress, total);
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        callBack.onResponse(file);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e, int id) {
                        callBack.onError(validateError(e, response));
                    }
                });
    }

    /**
     * Error text for the update callbacks: the HTTP status when the server answered, otherwise
     * the exception message.
     */
    private static String validateError(Exception e, Response response) {
        // A non-null response means the server replied, so its status code wins even when an
        // exception is also present; for example, a 404 reply yields "请求失败，状态码：404".
        if (response != null) {
            return "请求失败，状态码：" + response.code();
        }
        // With no response, the exception message is used; a fixed generic text is used when the
        // exception or its message is null.
        return e != null && e.getMessage() != null ? e.getMessage() : "网络请求失败";
    }

}
