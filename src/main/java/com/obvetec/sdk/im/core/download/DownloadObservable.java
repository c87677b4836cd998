/*
 * Downloads a URL into a local file and emits progress as an integer percentage, resuming from the
 * bytes the file already holds. Each subscription builds a request whose Range starts at the
 * file's current length and enqueues it on the shared client. DownloadCallback is both the OkHttp
 * callback that streams the body to disk and the observer's Disposable, so both sides share its
 * disposed flag and remoteSource. Disposing stops later read errors and call failures from
 * reaching the observer.
 */
package com.obvetec.sdk.im.core.download;

import com.obvetec.sdk.im.core.utils.InternalLog;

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

final class DownloadObservable extends Observable<Integer> {

    private final String url;
    private final String outputPath;

    public DownloadObservable(String url, String outputPath) {
        this.url = url;
        this.outputPath = outputPath;
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        // One Call per subscription, so resubscribing sends a fresh request whose Range matches
        // the file at that moment.
        Call call = DownloadHttpClient.getClient().newCall(request());
        DownloadCallback callback = new DownloadCallback(call, outputPath, observer);
        // onSubscribe runs before enqueue so the observer already holds the Disposable and can
        // cancel before any callback arrives on OkHttp's dispatcher thread.
        observer.onSubscribe(callback);
        call.enqueue(callback);
    }

    private Request request() {
        Request.Builder builder = new Request.Builder().url(url);
        File file = new File(outputPath);
        // Resumes from the current length: a 512-byte partial file sends bytes=512-, and with no
        // file the range starts at 0.
        if (file.exists()) {
            builder.addHeader("Range", "bytes=" + file.length() + "-");
        } else {
            builder.addHeader("Range", "bytes=0-");
        }
        return builder.build();
    }

    private static final class DownloadCallback implements Disposable, Callback {

        /**
         * Volatile because dispose may run on a different thread from the one running onResponse.
         */
        private volatile boolean disposed;
        private final Call call;
        private final Observer<? super Integer> observer;
        private final String outputPath;
        private volatile BufferedSource remoteSource;
        private BufferedSink localSink;
        boolean terminated = false;

        DownloadCallback(Call call, String outputPath, Observer<? super Integer> observer) {
            this.call = call;
            this.observer = observer;
            this.outputPath = outputPath;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A call cancelled by dispose also lands here, and that failure is dropped so a
            // disposed observer gets no error.
            if (call.isCanceled()) {
                return;
            }

            try {
                observer.onError(e);
            } catch (Throwable t) {
                // If the observer itself throws, fatal errors are rethrown and the rest go, with
                // the original error, to the RxJava global handler.
                Exceptions.throwIfFatal(t);
                RxJavaPlugins.onError(new CompositeException(e, t));
            }

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                ResponseBody remoteResponseBody = response.body();
                if (remoteResponseBody == null) {
                    observer.onError(new IOException("body is empty"));
                    return;
                }

                if (response.code() > 299) {
                    remoteResponseBody.close();
                    observer.onError(new IOException("download fail"));
                    return;
                }

                // A missing Content-Length parses from the default "-1" and a malformed one leaves
                // -1; both end in an error because progress needs a total. A length of 0 reports
                // 100 and completes at once.
                long contentLength = -1;
                try {
                    contentLength = Long.parseLong(response.header("Content-Length", "-1"));
                } catch (Exception ignored) {
                }
                if (contentLength == -1) {
                    remoteResponseBody.close();
                    observer.onError(new IOException("unknown contentLength"));
                    return;
                } else if (contentLength == 0) {
                    //文件为空
                    observer.onNext(100);
                    observer.onComplete();
                    return;
                }

                File local = new File(outputPath);
                // Append mode keeps what an earlier attempt wrote, so the length read next is the
                // resume offset; a 200 carries the full content, so the file is rewritten instead.
                localSink = Okio.buffer(Okio.sink(local, response.code() != 200));
                Buffer localBuffer = localSink.getBuffer();
                long currentSize = local.length();
                // Content-Length counts only the bytes in this response, so the total adds what is
                // already on disk: 1000 bytes on disk plus 3000 sent gives 4000.
                long totalSize = currentSize + contentLength;
                InternalLog.debug("Download currentSize->" + currentSize + " totalSize->" + totalSize);
                BufferedSource source = remoteResponseBody.source();
                remoteSource = source;
                long readByte;
                try {
                    // Each pass reads at most 200 * 1024 = 204800 bytes into the sink's own
                    // buffer, and emit writes them to the file before progress is reported.
                    while ((readByte = source.read(localBuffer, 200 * 1024)) != -1) {
                        localSink.emit();
                        currentSize += readByte;
                        // Truncated percentage of the total: with 2000 of 4000 bytes written this
                        // is 50.
                        observer.onNext((int) (currentSize * 1.0f / totalSize * 100));
                    }
                    source.close();
                    localSink.close();
                } catch (IOException ioException) {
                    // Closing remoteSource in dispose makes a blocked read throw; the flag
                    // separates that case, so only failures not caused by disposal reach the
                    // observer.
                    InternalLog.sWarning(ioException, "读取出错,是否已经断开" + disposed);
                    try {
                        localSink.close();
                    } catch (IOException ignored) {
                    }
                    if (!disposed) {
                        observer.onError(ioException);
                    }
                    return;
                }

                if (!disposed) {
                    observer.onComplete();
                }

            } catch (Exception e) {
                observer.onError(e);
            }
        }

        @Override
        public void dispose() {
            // The flag is set first, so a read aborted by the close below is not reported; cancel
            // then makes onFailure return silently.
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
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

    }

}
