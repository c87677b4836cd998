package com.obvetec.sdk.im.common.configuration;

import com.obvetec.sdk.im.IMSdkManager;

import java.io.File;

/**
 * Keeps SDK files in an "obvetec_im_sdk" subfolder of the app's directories; nothing here creates
 * that folder.
 */
public class DefaultIMFileManager implements IMFileManager {

    @Override
    public File getCacheDir() {
        return new File(IMSdkManager.getApp().getCacheDir(), "obvetec_im_sdk");
    }

    @Override
    public File getFilesDir() {
        return new File(IMSdkManager.getApp().getFilesDir(), "obvetec_im_sdk");
    }
}
