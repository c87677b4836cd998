/*
 * Downloads files keyed by an etag into a local download folder and tells registered listeners
 * about progress, completion and errors. download skips files that are already on disk or in
 * flight, records the etag in a shared map, and subscribes a DownloadObservable that writes to a
 * ".download" temp file, with events delivered on the Android main thread. On completion the temp
 * file is renamed to the etag plus the original suffix, and the map entry is removed.
 * getDownloadFile then finds the file, falling back to a static folder. Instances come from
 * getInstance, while the etag map and lock are static.
 */
package com.obvetec.sdk.im.module.chat.download;

import android.text.TextUtils;

import com.obvetec.sdk.im.common.utils.FileUtils;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * 管理下载
 */
public class DownloadEtagManager {

    /**
     * Holds one entry per etag in progress. A placeholder goes in before subscribing and is
     * replaced by the real Disposable when onSubscribe runs; the entry is removed on error or
     * completion.
     */
    private static Map<String, Disposable> etagMap = new ConcurrentHashMap<>();// 记录下载中的etag

    /**
     * Every registered listener receives events for every etag, on the main thread because of
     * observeOn.
     */
    private List<OnDownloadListener> listeners = new Vector<>();
    private static final Object lock = new Object();
    /**
     * subscribeActual, which builds and enqueues the HTTP call, runs on this three-thread pool;
     * the transfer itself runs in OkHttp's callback.
     */
    private final Scheduler DOWNLOAD_EXECUTOR = Schedulers.from(Executors.newFixedThreadPool(3));
    /**
     * Placeholder stored between the duplicate check and onSubscribe, so a second download call
     * for the same etag sees it as busy; its dispose does nothing.
     */
    private static final Disposable EMPTY_DISPOSABLE = new Disposable() {
        @Override
        public void dispose() {
        }

        @Override
        public boolean isDisposed() {
            return false;
        }
    };

    /**
     * The local name is id plus the suffix of name. For example, id "abc" and name "report.pdf"
     * give "abc.pdf" when getFileSuffix yields "pdf". The download-folder copy wins over the
     * static-folder copy. The result is null when neither exists or the combined name is not a
     * plain file name.
     */
    public static File getDownloadFile(String id, String name) {
        String customSuffix = FileUtils.getFileSuffix(name);
        if (!TextUtils.isEmpty(customSuffix)) {
            id = id + "." + customSuffix;
        }
        if (!isPlainFileName(id)) {
            return null;
        }
        File downloadFile = new File(LocalFileManager.getFileDir("download"), id);
        if (downloadFile.exists()) {
            return downloadFile;
        }
        File staticFile = new File(LocalFileManager.getFileDir("static"), id);
        if (staticFile.exists()) {
            return staticFile;
        }
        return null;
    }

    /**
     * 根据下载链接获取etag（链接的最后一段）
     * @param url
     * @return
     */
    public static String getEtag(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String etag = "";
        // Takes the text after the last slash, so ".../files/ab12" gives "ab12", and a url with no
        // slash gives "". split drops trailing empty strings, so ".../ab12/" also gives "ab12".
        if (url.contains("/")) {
            String[] split = url.split("[/]");
            etag = split[split.length - 1];
        }
        return etag;
    }

    /**
     * Same rule as FileSaver.checkFileName, but it returns false instead of throwing.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    private static volatile DownloadEtagManager INSTANCE;

    /**
     * Double-checked locking on the volatile INSTANCE, so only one manager and one thread pool are
     * created through this method.
     */
    public static DownloadEtagManager getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (DownloadEtagManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new DownloadEtagManager();
            }
        }
        return INSTANCE;
    }

    /**
     * Does nothing for an empty url, an unusable etag or target name, an etag already in progress,
     * or a file already on disk; otherwise it starts one download whose listener events carry the
     * etag.
     */
    public void download(String url, String etag, String originalFileName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String targetSuffix = FileUtils.getFileSuffix(originalFileName);
        String targetName = TextUtils.isEmpty(targetSuffix) ? etag : etag + "." + targetSuffix;
        if (!isPlainFileName(etag) || !isPlainFileName(targetName)) {
            return;
        }
        // The map check and the placeholder insertion share one lock, so two calls with the same
        // etag cannot both start a download.
        synchronized (lock) {
            if (etagMap.containsKey(etag)) {
                return;
            }
            File file = getDownloadFile(etag, originalFileName);
            if (file != null) {
                return;
            }
            etagMap.put(etag, EMPTY_DISPOSABLE);
            // The temp path is fixed per etag, so a partial file left by an earlier attempt is
            // continued through the Range header that DownloadObservable sends.
            File tempFile = getDownloadTempFile(etag);
            String suffixName = FileUtils.getFileSuffix(originalFileName);
            DownloadObservable downloadObservable = new DownloadObservable(url, tempFile.getAbsolutePath());
            downloadObservable.subscribeOn(DOWNLOAD_EXECUTOR)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Replaces the placeholder with the callback that can cancel the call.
                            etagMap.put(etag, d);
                        }

                        @Override
                        public void onNext(Integer integer) {
                            for (OnDownloadListener listener : listeners) {
                                listener.onDownloading(etag, integer);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            etagMap.remove(etag);
                            for (OnDownloadListener listener : listeners) {
                                listener.onError(etag);
                            }
                        }

                        @Override
                        public void onComplete() {
                            // The rename runs first, then the file is looked up again. A rename
                            // that failed silently leaves the lookup null, so listeners get
                            // onError instead of onComplete.
                            completeDownload(etag, suffixName);
                            if (getDownloadFile(etag, originalFileName) == null) {
                                for (OnDownloadListener listener : listeners) {
                                    listener.onError(etag);
                                }
                                return;
                            }
                            for (OnDownloadListener listener : listeners) {
                                listener.onComplete(etag);
                            }
                        }
                    });
        }
    }

    /**
     * True from the moment download inserts the placeholder until completion or an error removes
     * the entry.
     */
    public boolean isDownloading(String etag){
        return etagMap.containsKey(etag);
    }

    /**
     * 下载完成，重命名文件
     *
     * @param etag
     * @param fileSuffix
     */
    private void completeDownload(String etag, String fileSuffix) {
        // An empty suffix leaves the bare etag as the final name, matching the lookup in
        // getDownloadFile.
        if (!TextUtils.isEmpty(fileSuffix)) {
            fileSuffix = "." + fileSuffix;
        }
        File file = new File(LocalFileManager.getFileDir("download"), etag + fileSuffix);
        File temp = getDownloadTempFile(etag);
        // Rename failures are swallowed here; onComplete detects them by looking the file up
        // afterwards.
        try {
            LocalFileManager.renameTo(temp, file, true);
        } catch (IOException ignored) {
        }
        etagMap.remove(etag);
    }

    private File getDownloadTempFile(String etag) {
        return new File(LocalFileManager.getFileDir("download"), etag + ".download");
    }

    public interface OnDownloadListener {

        /**
         * 下载完成
         *
         * @param etag
         */
        void onComplete(String etag);

        /**
         * 下载中
         *
         * @param etag
         * @param progress
         */
        void onDownloading(String etag, int progress);

        /**
         * 下载出错
         *
         * @param etag
         */
        void onError(String etag);
    }

    public void registerDownloadListener(OnDownloadListener onDownloadListener) {
        listeners.add(onDownloadListener);
    }

    public void unregisterDownloadListener(OnDownloadListener onDownloadListener) {
        listeners.remove(onDownloadListener);
    }
}
