// Stand-in for the picture selector library's PictureSelectorCameraEmptyActivity (the customised
// 2.x is not served by any registry): a window-less step that runs the system camera for
// PictureSelector.openCamera and returns the shot.
package com.luck.picture.lib;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectorCameraEmptyActivity extends PictureBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startCamera();
        }
    }

    /**
     * Keeps the translucent manifest theme.
     */
    @Override
    protected boolean isConfigTheme() {
        return false;
    }

    @Override
    protected void onCaptured(LocalMedia media) {
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        onResult(result);
    }

    @Override
    protected void onCaptureCanceled() {
        onCancel();
    }

    @Override
    protected void onCropFailed() {
        onCancel();
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }
}
