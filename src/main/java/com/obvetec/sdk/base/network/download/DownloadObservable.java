/*
 * Streams an HTTP download into a local file, resuming it where possible and reporting progress.
 * Each subscription builds a request whose Range header starts at the existing file's length,
 * enqueues it on the shared client, and gives the observer a DownloadCallback that serves as both
 * the OkHttp callback and the Disposable. On a 206 response the callback appends to the file,
 * otherwise it overwrites it, and it emits a ProcessModel after each chunk. Dispose closes the
 * remote source and cancels the call; the read error this causes is then not reported.
 */
package com.obvetec.sdk.base.network.download;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.core.download.DownloadHttpClient;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

final class DownloadObservable extends Observable<ProcessModel> {

    public static final String TAG = "DownloadObservable";

    private final String url;
    private final String outputPath;

    public DownloadObservable(String url, String outputPath) {
        this.url = url;
        this.outputPath = outputPath;
    }

    @Override
    protected void subscribeActual(Observer<? super ProcessModel> observer) {
        Call call = DownloadHttpClient.getClient().newCall(request());
        DownloadCallback callback = new DownloadCallback(call, outputPath, observer);
        // onSubscribe runs before enqueue, so the observer can dispose before any network callback
        // arrives.
        observer.onSubscribe(callback);
        call.enqueue(callback);
    }

    private Request request() {
        Request.Builder builder = new Request.Builder().url(url);
        File flie = new File(outputPath);
        // Resume example: a 1000-byte partial file sends "bytes=1000-", asking the server only for
        // the bytes that remain.
        if(flie.exists()){
            // 断点续传
            builder.addHeader("Range", "bytes=" + flie.length() + "-");
        } else {
            builder.addHeader("Range", "bytes=0-");
        }
        return builder.build();
    }

    private static final class DownloadCallback implements Disposable, Callback {
        private final Call call;
        private final Observer<? super ProcessModel> observer;
        private final String outputPath;
        boolean terminated = false;
        private BufferedSink localSink;
        private volatile BufferedSource remoteSource;

        DownloadCallback(Call call, String outputPath, Observer<? super ProcessModel> observer) {
            this.call = call;
            this.observer = observer;
            this.outputPath = outputPath;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A cancelled call means the observer disposed, so nothing is reported.
            if (call.isCanceled()) {
                return;
            }
            try {
                observer.onError(e);
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                // If the observer itself throws, the original error and the new one go together to
                // the global RxJava error handler.
                RxJavaPlugins.onError(new CompositeException(e, t));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                ProcessModel model = new ProcessModel();
                ResponseBody body = response.body();
                if (body == null) {
                    observer.onError(new IOException("body is empty"));
                    return;
                }
                if (response.code() > 299) {
                    body.close();
                    observer.onError(new IOException("download fail"));
                    return;
                }
                long contentLength = -1;
                try {
                    // A missing or unparsable header leaves -1, which is rejected below. For a
                    // range response this is the number of bytes still to come, not the full file
                    // size.
                    contentLength = Long.parseLong(response.header("Content-Length", "-1"));
                } catch (Exception e) {
                    // do nothing
                }
                if (contentLength == -1) {
                    body.close();
                    observer.onError(new IOException("unknown contentLength"));
                    return;
                }
                // An empty body reports process 100 of total 100 and completes without opening or
                // touching the file.
                if(contentLength == 0){
                    model.process = 100;
                    model.total = 100;
                    observer.onNext(model);
                    observer.onComplete();
                    return;
                }

                File file = new File(outputPath);
                //noinspection resource,RedundantSuppression
                localSink = Okio.buffer(Okio.sink(file, response.code() == 206));
                // The read loop fills the sink's own buffer directly, and emit() pushes each chunk
                // to the file.
                Buffer sink = localSink.getBuffer();

                // 开始断点续传
                long currentSize = file.length();
                // currentSize + contentLength = totalSize
                long totalSize = currentSize + contentLength;

                // currentSize is read after the sink is opened, so a truncating open has already
                // reset it to 0. Example: 1000 bytes on disk with a 206 and Content-Length 4000
                // gives totalSize 5000.
                LogUtils.d(TAG, "Download currentSize->" + currentSize + " totalSize->" + totalSize);

                model.total = totalSize;
                BufferedSource source = body.source();
                // Stored in a volatile field so dispose(), running on another thread, can close it
                // and unblock a read in progress.
                remoteSource = source;
                long len = -1;
                try {
                    // Each read moves at most 200 KiB.
                    while ((len = source.read(sink, 200 * 1024)) != -1) {
                        localSink.emit();
                        currentSize += len;
                        // 计算百分比
                        model.process = (int) (((currentSize * 1F) / totalSize) * 100F);
                        observer.onNext(model);
                    }
                    source.close();
                    localSink.close();
                } catch (IOException e) {
                    try {
                        localSink.close();
                    } catch (IOException ignored) {
                        // the read error below is the one reported
                    }
                    e.printStackTrace();
                    LogUtils.e(TAG, "读取出错,是否已经断开" +  disposed);
                    // After dispose, the failed read is the expected result of the closed source,
                    // so it is only logged.
                    if(!disposed) {
                        observer.onError(e);
                    }
                    return;
                }
                if (!disposed) {
                    observer.onComplete();
                }
            } catch (Exception e) {
                // Catches other failures, such as being unable to open the output file.
                observer.onError(e);
            }
        }

        /**
         * Written by dispose() and read from the OkHttp callback thread, hence volatile.
         */
        private volatile boolean disposed;

        @Override
        public void dispose() {
            disposed = true;
            // The source is closed before the call is cancelled, which stops a loop that is
            // blocked in read.
            if(remoteSource != null){
                try {
                    LogUtils.d(TAG, "下载文件关闭流");
                    remoteSource.close();
                    remoteSource = null;
                } catch (Throwable throwable) {
                    LogUtils.w(TAG, "关闭流发生了错误");
                }
            }
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

}
