/*
 * Returns a cold progress Observable for downloading url into out; nothing runs until
 * subscription.
 */
package com.obvetec.sdk.im.core.download;

import io.reactivex.rxjava3.core.Observable;

public final class DownloadManager {

    public static Observable<Integer> download(final String url, String out) {
        return new DownloadObservable(url, out);
    }

}
