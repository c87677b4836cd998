// Stand-in for the Qiniu Android SDK's UpCompletionHandler (the storage service is not available
// here): called once when an upload ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    /**
     * response is the server's JSON answer ({"key": ..., "hash": ...}), or null when there is none.
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
