// Stand-in for the Qiniu Android SDK's UpCancellationSignal (the storage service is not available
// here): polled while an upload runs.
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
