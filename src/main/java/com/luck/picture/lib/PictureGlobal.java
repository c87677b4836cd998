/*
 * Holds one process-wide callback in a static field and forwards edited media lists to it;
 * saveEditList does nothing until setCallback has supplied a non-null callback.
 */
package com.luck.picture.lib;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureGlobal {

    private static OnPictureCallback callback;

    public static void setCallback(OnPictureCallback callback) {
        PictureGlobal.callback = callback;
    }

    public static void saveEditList(List<LocalMedia> selectMediaList) {
        if (callback != null) {
            callback.onSaveEditList(selectMediaList);
        }
    }

    public interface OnPictureCallback {
        void onSaveEditList(List<LocalMedia> selectMediaList);
    }
}
