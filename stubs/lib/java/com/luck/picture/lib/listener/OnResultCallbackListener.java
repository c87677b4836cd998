// Stand-in for the picture selector library's OnResultCallbackListener (the customised 2.x is
// not served by any registry).
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {

    /**
     * The picked media, on the UI thread.
     */
    void onResult(List<T> result);

    /**
     * The picker (or the camera) was left without a result.
     */
    void onCancel();
}
