// Stand-in for the Qiniu Android SDK's UpProgressHandler (the storage service is not available
// here): reports the sent share of a file.
package com.qiniu.android.storage;

public interface UpProgressHandler {

    /**
     * percent runs from 0.0 to 1.0.
     */
    void progress(String key, double percent);
}
