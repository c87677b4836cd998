// Stand-in for the update-app library's HttpManager (not served by any registry): the network
// layer the app plugs into UpdateAppManager.
package com.vector.update_app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Map;

public interface HttpManager {

    void asyncGet(@NonNull String url, @Nullable Map<String, String> params, @NonNull Callback callBack);

    void asyncPost(@NonNull String url, @Nullable Map<String, String> params, @NonNull Callback callBack);

    void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /**
         * progress runs from 0 to 1 of total bytes.
         */
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}
