/*
 * Entry points for downloads. download returns an observable that sends a new request for each
 * subscription, and getDownloadTempFile gives a ".apk" file path in the app cache directory.
 */
package com.obvetec.sdk.base.network.download;

import com.obvetec.sdk.base.BaseSdkManager;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;

public final class DownloadManager {

    public static Observable<ProcessModel> download(final String url, final String output) {
        return new DownloadObservable(url, output);
    }

    public static File getDownloadTempFile(String fileName) {
       return new File(BaseSdkManager.getApp().getApplicationContext().getCacheDir(), fileName + ".apk");
    }
}
