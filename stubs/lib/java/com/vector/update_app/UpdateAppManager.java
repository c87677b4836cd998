// Stand-in for the update-app library's UpdateAppManager (not served by any registry): asks the
// version service through the app's HttpManager and reports the parsed answer to UpdateCallback.
package com.vector.update_app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {

    private final HttpManager mHttpManager;
    private final String mUpdateUrl;
    private final boolean mIsPost;
    private final Map<String, String> mParams;

    private UpdateAppManager(Builder builder) {
        mHttpManager = builder.httpManager;
        mUpdateUrl = builder.updateUrl;
        mIsPost = builder.isPost;
        mParams = builder.params;
    }

    /**
     * Requests the version service; the reply goes through callback.parseJson, then to hasNewApp
     * when the bean says "Yes", otherwise to noNewApp. A failed request goes to noNewApp with
     * its error text.
     */
    public void checkNewApp(final UpdateCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onBefore();
        HttpManager.Callback httpCallback = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                processData(result, callback);
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        Map<String, String> params = mParams == null ? new HashMap<String, String>() : mParams;
        if (mIsPost) {
            mHttpManager.asyncPost(mUpdateUrl, params, httpCallback);
        } else {
            mHttpManager.asyncGet(mUpdateUrl, params, httpCallback);
        }
    }

    private void processData(String result, UpdateCallback callback) {
        if (result == null) {
            callback.noNewApp("empty reply");
            return;
        }
        UpdateAppBean updateApp;
        try {
            updateApp = callback.parseJson(result);
        } catch (Exception e) {
            callback.noNewApp("cannot parse the update reply: " + e.getMessage());
            return;
        }
        if (updateApp != null && updateApp.isUpdate()) {
            callback.hasNewApp(updateApp, this);
        } else {
            callback.noNewApp("no new version");
        }
    }

    public static class Builder {
        /**
         * In this stub the activity is only checked for null in build and is never read. The
         * library's manager uses it to show its update dialog.
         */
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean isPost;
        private Map<String, String> params;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.isPost = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Needs an activity, an HttpManager and the update url.
         */
        public UpdateAppManager build() {
            if (activity == null || httpManager == null || TextUtils.isEmpty(updateUrl)) {
                throw new NullPointerException("activity, httpManager and updateUrl are required");
            }
            return new UpdateAppManager(this);
        }
    }
}
