/*
 * Runs file uploads and downloads and keeps each running task under its QIMRequestId so it can be
 * cancelled later. Uploads go through an UploadHandler whose listener forwards progress and
 * removes the entry on success or error. Downloads subscribe to a progress Observable on a
 * three-thread pool and register its Disposable. The cancel methods remove the entry, stop the
 * task and report the outcome through reportCancel.
 */
package com.obvetec.sdk.im.core.msg;

import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.download.DownloadManager;
import com.obvetec.sdk.im.core.entity.model.QIMRequestId;
import com.obvetec.sdk.im.core.inter.IDownloadCallback;
import com.obvetec.sdk.im.core.inter.IUploadCallback;
import com.obvetec.sdk.im.core.upload.UploadClient;
import com.obvetec.sdk.im.core.upload.UploadException;
import com.obvetec.sdk.im.core.upload.UploadHandler;
import com.qiniu.android.utils.Etag;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RealIMediaManager implements IMediaManager {

    private static RealIMediaManager INSTANCE;
    /**
     * An entry lives from registration until success, error or cancel. A second upload with the
     * same id replaces the first entry; after that the first upload can no longer be cancelled
     * here, and its completion removes the second one's entry.
     */
    private final Map<QIMRequestId, UploadHandler> runningUploadHandlerMap = new ConcurrentHashMap<>();
    private final Map<QIMRequestId, Disposable> runningDownloadHandlerMap = new ConcurrentHashMap<>();
    /**
     * Fixed pool of three threads on which download work is subscribed; tasks beyond three queue
     * behind them.
     */
    private final Executor DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Lazily creates the single instance: the outer check avoids locking once it exists, and the
     * inner check keeps two racing threads from each creating one.
     */
    public static RealIMediaManager getInstance() {
        if (INSTANCE != null) return INSTANCE;
        synchronized (RealIMediaManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new RealIMediaManager();
            }
            return INSTANCE;
        }
    }

    private RealIMediaManager(){

    }

    @Override
    public void uploadFile(QIMRequestId requestId, String path, IUploadCallback callback) {
        UploadHandler uploadHandler = UploadClient.getUploadHandler(new File(path));
        uploadHandler.setUploadListener(new UploadHandler.UploadListener() {
            @Override
            public void onStart() {
                callback.onProgress(0);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
                // Success is reported only for progress exactly 100, after that value has been
                // passed to onProgress. Until then cancelUpload finds the handler.
                if (progress == 100) {
                    runningUploadHandlerMap.remove(requestId);
                    callback.onSuccess(uploadHandler.getUploadResult().getKey());
                }
            }

            @Override
            public void onError(UploadException ex) {
                runningUploadHandlerMap.remove(requestId);
                callback.onFailure(ErrorInfo.common());
            }
        });
        // Registered before start, so a completion or error reported during start finds an entry
        // to remove instead of leaving a stale one behind.
        runningUploadHandlerMap.put(requestId, uploadHandler);
        uploadHandler.start();
    }

    @Override
    public void downloadFile(QIMRequestId requestId, String path, String uri, IDownloadCallback callback) {
        // Work is subscribed on the download pool and results are observed on the io scheduler, so
        // the callback methods run on an io thread, not the caller's.
        DownloadManager.download(uri, path)
                .subscribeOn(Schedulers.from(DOWNLOAD_EXECUTOR))
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Storing the Disposable here, before any progress arrives, is what lets
                        // cancelDownload find the task.
                        runningDownloadHandlerMap.put(requestId,d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (callback!=null){
                            callback.onProgress(integer);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback!=null){
                            callback.onFailure(ErrorInfo.common());
                        }
                        // Removal follows the callback on both terminal paths, so a cancel issued
                        // from inside the callback still finds the entry.
                        runningDownloadHandlerMap.remove(requestId);
                    }

                    @Override
                    public void onComplete() {
                        if (callback!=null){
                            callback.onSuccess();
                        }
                        runningDownloadHandlerMap.remove(requestId);
                    }
                });
    }

    @Override
    public String getEtag(File file) throws IOException {
        // Delegates to the imported Etag utility; an IOException from reading the file propagates
        // to the caller.
        return Etag.file(file);
    }

    @Override
    public void cancelUpload(QIMRequestId requestId, ICallback callback) {
        // Removing first makes a repeated cancel, or a cancel with an unknown id, cancel nothing;
        // the callback then gets an error.
        UploadHandler uploadHandler = runningUploadHandlerMap.remove(requestId);
        if (uploadHandler != null) {
            uploadHandler.cancel();
        }
        reportCancel(callback, uploadHandler != null);
    }

    @Override
    public void cancelDownload(QIMRequestId requestId, ICallback callback) {
        Disposable disposable = runningDownloadHandlerMap.remove(requestId);
        if (disposable != null) {
            disposable.dispose();
        }
        reportCancel(callback, disposable != null);
    }

    /**
     * A null callback is skipped. Otherwise success means a running task was found and stopped,
     * and an error means no entry existed for the id.
     */
    private static void reportCancel(ICallback callback, boolean cancelled) {
        if (callback != null) {
            if (cancelled) {
                callback.onSuccess();
            } else {
                callback.onError(ErrorInfo.common());
            }
        }
    }
}
