/*
 * Plays voice clips through one shared MediaPlayer, from a media id that doubles as the download
 * URL, from a local file, or from a Uri. For a media id, an etag looked up by that id names the
 * cache file in the "voice" cache directory. On a cache miss the clip is fetched over OkHttp into
 * a temp file on the io scheduler, then renamed, and playback starts on the main thread. Every
 * start first calls stop, so only one clip and one callback are active. The isPlaying flag and the
 * current callback are shared state that releaseInfo clears on completion, error or stop.
 */
package com.obvetec.sdk.im.module.chat.ui.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.module.chat.download.DownloadEtagManager;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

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

public class SoundPlayer {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile SoundPlayer INSTANCE;
    private final Context context;
    /**
     * Built lazily by getClient and shared by all downloads.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Created once in _start and reused for every clip; its listeners read mCallback at event
     * time, so they always report to the current caller.
     */
    private MediaPlayer mediaPlayer;
    private OnPlayCallback mCallback;
    /**
     * Set at an accepted start and cleared only by releaseInfo, so it is already true during
     * download and preparation, before any sound plays.
     */
    private boolean isPlaying = false;

    /**
     * Kept so stop can cancel a download in flight; disposing it cancels the OkHttp call.
     */
    private Disposable downloadDisposable;

    private SoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: a fast unlocked read, then a second check under the class lock so
     * only one instance is ever created.
     */
    public static SoundPlayer getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (SoundPlayer.class) {
            if (INSTANCE == null) {
                INSTANCE = new SoundPlayer(IMSdkManager.getApp());
            }
            return INSTANCE;
        }
    }


    /**
     * When the id is empty or has no etag, onError is reported and nothing new is stored; the
     * earlier playback has already been stopped.
     */
    public void start(@NonNull String mediaId, final OnPlayCallback onPlayCallback) {

        // Stopping first gives the previous caller its onStop if its clip was playing, and cancels
        // its download before mCallback is replaced.
        stop();

        if (TextUtils.isEmpty(mediaId)) {
            if (onPlayCallback != null) {
                onPlayCallback.onError();
            }
            return;
        }
        String etag = DownloadEtagManager.getEtag(mediaId);
        if (TextUtils.isEmpty(etag)) {
            if (onPlayCallback != null) {
                onPlayCallback.onError();
            }
            return;
        }
        this.isPlaying = true;
        this.mCallback = onPlayCallback;
        // A cache hit plays at once; a miss downloads to "<etag>.tmp" and renames it to "<etag>",
        // so a file with the final name is always complete.
        File file = getCacheFile(etag);
        if (file.exists()) {
            _start(Uri.fromFile(file));
        } else {
            DownloadSingle downloadSingle = new DownloadSingle(getTempCacheFile(etag), file, getClient().newCall(new Request.Builder().url(mediaId).build()));
            // The download runs on the io scheduler, and results come back on the main thread,
            // where _start and the callbacks run.
            downloadSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EmptySingleObserver<File>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    downloadDisposable = d;
                }

                @Override
                public void onSuccess(@NonNull File file) {
                    _start(Uri.fromFile(file));
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                    releaseInfo();
                }
            });
        }

    }

    /**
     * Needs an existing regular file; no cache or download is involved.
     */
    public void start(File file, final OnPlayCallback onPlayCallback) {

        stop();

        if (file == null || !file.exists() || !file.isFile()) {
            if (onPlayCallback != null) {
                onPlayCallback.onError();
            }
            return;
        }

        this.isPlaying = true;
        this.mCallback = onPlayCallback;
        _start(Uri.fromFile(file));

    }

    /**
     * Only null is rejected here; an unreadable Uri surfaces later through the IOException catch
     * or the MediaPlayer error listener.
     */
    public void start(Uri uri, final OnPlayCallback onPlayCallback) {

        stop();

        if (uri == null) {
            if (onPlayCallback != null) {
                onPlayCallback.onError();
            }
            return;
        }

        this.isPlaying = true;
        this.mCallback = onPlayCallback;
        _start(uri);
    }


    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * onStop is sent only when the player is actually playing. A stop during download or
     * preparation clears the callback without notifying it, and reset returns a preparing or idle
     * player to idle.
     */
    public void stop() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (mCallback != null) {
                mCallback.onStop();
            }
        } else if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        if (this.downloadDisposable != null) {
            this.downloadDisposable.dispose();
            this.downloadDisposable = null;
        }

        releaseInfo();
    }

    private void _start(Uri uri) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Sound starts only here, once asynchronous preparation finishes, and onStart follows
            // it.
            mediaPlayer.setOnPreparedListener(mp -> {
                play();
                if (mCallback != null) {
                    mCallback.onStart();
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (mCallback != null) {
                    mCallback.onComplete();
                }
                releaseInfo();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                if (mCallback != null) {
                    mCallback.onError();
                }
                releaseInfo();
                // Returning false makes MediaPlayer also call the completion listener, which then
                // finds mCallback already null and only clears the state again.
                return false;
            });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            // Reset returns the reused player to its idle state, which setDataSource requires when
            // a source was set before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On this path onError is reported and state is cleared.
            if (mCallback != null) {
                mCallback.onError();
            }
            releaseInfo();
        }
    }

    /**
     * The guard avoids calling start on a player that is already playing.
     */
    private void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }


    /**
     * Touches neither the player nor the download; stop handles those.
     */
    private void releaseInfo() {
        isPlaying = false;
        mCallback = null;
    }


    /**
     * Two messages with the same etag share one cache file, so the second plays without
     * downloading.
     */
    private File getCacheFile(String etag) {
        return new File(LocalFileManager.getCacheDir("voice"), etag);
    }

    private File getTempCacheFile(String etag) {
        return new File(LocalFileManager.getCacheDir("voice"), etag + ".tmp");
    }

    private static OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).build();
        }
        return okHttpClient;
    }

    public interface OnPlayCallback {
        void onStart();

        void onStop();

        void onComplete();

        void onError();
    }

    /**
     * A single-use Single that emits the finished cache file; an OkHttp Call can run only once, so
     * each instance should be subscribed once.
     */
    static final class DownloadSingle extends Single<File> {

        private final File tmpFile, outFile;
        private final Call call;

        private DownloadSingle(final File tmpFile, final File outFile, final Call call) {
            // Removes a temp file left by an earlier interrupted download before writing a new
            // one.
            tmpFile.delete();
            this.tmpFile = tmpFile;
            this.outFile = outFile;
            this.call = call;
        }

        /**
         * Bridges OkHttp's Callback to the Rx observer, and acts as the Disposable that stop uses
         * to cancel the call.
         */
        private static final class DownloadCallback implements Disposable, Callback {

            private final Call call;
            private final SingleObserver<? super File> observer;
            private volatile boolean disposed, terminated = false;
            private final File tmpFile, outFile;

            DownloadCallback(Call call, final File tmpFile, final File outFile, SingleObserver<? super File> observer) {
                this.call = call;
                this.observer = observer;
                this.tmpFile = tmpFile;
                this.outFile = outFile;
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call means stop disposed the download, so no error is delivered.
                if (call.isCanceled()) {
                    return;
                }

                try {
                    observer.onError(e);
                } catch (Throwable t) {
                    Exceptions.throwIfFatal(t);
                    // If the observer itself throws, both errors go to the global RxJava error
                    // handler instead of OkHttp's thread.
                    RxJavaPlugins.onError(new CompositeException(e, t));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final ResponseBody body = response.body();
                if (body == null) {
                    observer.onError(new IOException("body is empty"));
                    return;
                }
                // Any status above 299, for example 404, is reported as "download fail".
                if (response.code() > 299) {
                    body.close();
                    observer.onError(new IOException("download fail"));
                    return;
                }

                // Download into the temp file first so an interrupted download never leaves a partial cache file
                BufferedSource source = body.source();
                try (BufferedSink writeSink = Okio.buffer(Okio.sink(tmpFile))) {
                    final Buffer writeBuffer = writeSink.getBuffer();

                    outFile.length();

                    // Reads at most 204800 bytes per pass into the sink's buffer, and emit writes
                    // them to the file, so memory stays bounded for any clip size.
                    while (source.read(writeBuffer, 200 * 1024) != -1) {
                        writeSink.emit();
                    }
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        observer.onError(e);
                    }
                    return;
                } finally {
                    source.close();
                }

                // The rename publishes the cache file only after the body has been fully written.
                if (!tmpFile.renameTo(outFile)) {
                    observer.onError(new IOException("rename failed"));
                    return;
                }
                observer.onSuccess(outFile);

            }

            @Override
            public void dispose() {
                call.cancel();
                disposed = true;
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        }

        @Override
        protected void subscribeActual(final SingleObserver<? super File> observer) {

            final DownloadCallback callback = new DownloadCallback(call, tmpFile, outFile, observer);

            observer.onSubscribe(callback);

            call.enqueue(callback);

        }
    }
}
