/*
 * Downloads one url into a file with OkHttp and emits integer percent progress. Subscribing
 * creates a Call, hands the subscriber a DownloadCallback as its Disposable, and then enqueues the
 * call. The callback streams the body into the file, resuming from a partial file through a Range
 * header, and ends with onError or onComplete. Disposing closes the response stream and cancels
 * the call, after which read-loop and failure errors are no longer reported.
 */
package com.obvetec.sdk.im.module.chat.download;

import com.obvetec.sdk.im.core.utils.InternalLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

final class DownloadObservable extends Observable<Integer> {
    private final String url;
    private final String outputPath;
    /**
     * Shared by every instance and built lazily on first use, with 10-second read and write
     * timeouts.
     */
    private static OkHttpClient okHttpClient;

    public DownloadObservable(String url, String outputPath) {
        this.url = url;
        this.outputPath = outputPath;
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        // onSubscribe runs before enqueue, so the subscriber holds its Disposable before any
        // callback can fire on OkHttp's threads.
        Call call = getClient().newCall(request());
        DownloadCallback downloadCallback = new DownloadCallback(call, outputPath, observer);
        observer.onSubscribe(downloadCallback);
        call.enqueue(downloadCallback);
    }

    private Request request() {
        Request.Builder builder = new Request.Builder()
                .url(url);
        File file = new File(outputPath);
        if (file.exists()) {
            // Resumes from the bytes already on disk: a 5000-byte partial file sends
            // "bytes=5000-"; with no file, the request asks from the start.
            builder.addHeader("Range", "bytes=" + file.length() + "-");
        } else {
            builder.addHeader("Range", "bytes=0-");
        }
        return builder.build();
    }

    public static OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Serves both as OkHttp's callback and as the subscriber's Disposable, so disposal can close
     * the very stream the callback is reading.
     */
    private static final class DownloadCallback implements Disposable, Callback {
        private final Call call;
        private final Observer<? super Integer> observer;
        private volatile boolean disposed;
        private final String outputPath;
        boolean terminated = false;
        /**
         * volatile because dispose runs on another thread and closes this source to break the
         * blocking read.
         */
        private volatile BufferedSource remoteSource;
        private BufferedSink localSink;

        DownloadCallback(Call call, String outputPath, Observer<? super Integer> observer) {
            this.call = call;
            this.observer = observer;
            this.outputPath = outputPath;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            //中断下载
            if (call.isCanceled()) {
                return;
            }
            try {
                observer.onError(e);
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                RxJavaPlugins.onError(new CompositeException(e, t));
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                ResponseBody body = response.body();
                if (body == null) {
                    observer.onError(new IOException("body is empty"));
                    return;
                }
                // Any status above 299 fails; 200 and 206 both continue.
                if (response.code() > 299) {
                    observer.onError(new IOException("download fail"));
                    return;
                }
                //文件大小
                long contentLength = -1L;
                try {
                    // For a 206, Content-Length is only the remaining part. A missing or
                    // unparsable header leaves -1, which fails the download.
                    contentLength = Long.parseLong(response.header("Content-Length", "-1"));
                } catch (Exception ignored) {
                }

                if (contentLength == -1L) {
                    observer.onError(new IOException("unknown contentLength"));
                    return;
                }
                // An empty body counts as done at 100 percent without touching the file.
                if (contentLength == 0L) {
                    observer.onNext(100);
                    observer.onComplete();
                    return;
                }
                //下载输出文件
                File file = new File(outputPath);
                //打开保存下载文件的输出流
                localSink = Okio.buffer(Okio.sink(file, response.code() == 206));
                Buffer localBuffer = localSink.getBuffer();

                // Read after the sink opens, so this is 0 after a 200 and the kept bytes after a
                // 206. With 5000 bytes kept and a Content-Length of 15000, totalSize is 20000, and
                // a first read of 2000 bytes reports 7000 / 20000 * 100 = 35.
                long currentSize = file.length();
                long totalSize = contentLength + currentSize;
                InternalLog.debug("Download currentSize->" + currentSize + " totalSize->" + totalSize);
                //可中断的输入流
                BufferedSource source = body.source();
                remoteSource = source;
                try {
                    while (true) {
                        // Reads up to 204800 bytes straight into the sink's own buffer, and emit
                        // writes them to the file, so no separate copy buffer is needed.
                        long read = source.read(localBuffer, 200 * 1024);
                        if (read == -1L) {
                            break;
                        } else {
                            localSink.emit();
                            currentSize += read;
                            int progress = (int) (1.0f * currentSize / totalSize * 100);
                            observer.onNext(progress);
                        }
                    }
                    source.close();
                    localSink.close();
                } catch (IOException e) {
                    // When dispose has closed the source, the read fails here, and the disposed
                    // flag keeps that error from the observer.
                    InternalLog.sWarning(e, "读取出错,是否已经断开" + disposed);
                    if (!disposed)
                        observer.onError(e);
                    return;
                }
                if (!disposed)
                    observer.onComplete();
            } catch (Exception e) {
                if (!disposed)
                    observer.onError(e);
            } finally {
                // Runs on every path, including the early returns before localSink is assigned,
                // hence the null check; the response is always closed.
                if (localSink != null) {
                    try {
                        localSink.close();
                    } catch (IOException ignored) {
                    }
                }
                response.close();
            }
        }

        @Override
        public void dispose() {
            // disposed is set before the source is closed, so the reading thread, whose read then
            // throws, sees the flag and stays silent.
            disposed = true;
            if (remoteSource != null) {
                try {
                    InternalLog.debug("下载文件关闭流");
                    remoteSource.close();
                    remoteSource = null;
                } catch (Throwable e) {
                    InternalLog.sWarning(e, "关闭流发生了错误");
                }
            }

            // Cancelling also stops a call that has not responded yet; its onFailure then sees
            // isCanceled and returns.
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
