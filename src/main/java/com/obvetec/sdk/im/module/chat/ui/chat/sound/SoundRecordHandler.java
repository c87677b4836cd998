/*
 * Records microphone audio to an AAC file and reports the outcome through OnRecordListener.
 * startRecord waits 500 ms on the main thread. PrepareMediaRecorder then configures and starts a
 * MediaRecorder on an RxJava io thread under an 800 ms okio watchdog, and hands the recorder back
 * on the main thread. Once recording starts, a Timer posts stopRecord after the maximum duration.
 * stopRecord, cancelRecord and recordError each end in release(), which resets the shared
 * recorder, file, timer, disposable and start time so the next startRecord begins clean.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.sound;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okio.AsyncTimeout;

/**
 * 录音控制类
 * <p>
 * 用于开始录音、结束录音
 */
public final class SoundRecordHandler {
    private final static boolean DEBUG = false;
    public final static String TAG = "SoundRecordHandler";

    /**
     * Start of recording in elapsedRealtime milliseconds. It is set only when the recorder has
     * actually started, and -1 means no recording is running.
     */
    private long startTime = -1;
    /**
     * Maximum length in milliseconds, 60000 by default. Each startRecord replaces it, and the stop
     * timer, MediaRecorder.setMaxDuration and the remaining-time calculation all read it.
     */
    private long maxRecordTime = 60 * 1000;

    public static final int ERROR_COMMON = 0;
    /**
     * Reported by recordError when preparation hit the watchdog timeout. ERROR_COMMON covers every
     * other failure.
     */
    public static final int ERROR_MIC = 1;

    // 声音文件路径
    private File mAudioFile;
    private Context mContext;
    // 录音器
    private MediaRecorder mMediaRecorder;

    /**
     * 最小录音时间
     */
    private final static long minRecordTime = 1400;
    private final OnRecordListener mCallback;

    public SoundRecordHandler(Context context, OnRecordListener callBack) {
        this.mContext = context.getApplicationContext();
        this.mCallback = callBack;
    }

    /**
     * 开始录音，延迟准备录音器
     *
     * @param maxRecordTime 最大录音时长（毫秒）
     */
    public void startRecord(long maxRecordTime) {
        // Clearing first means a second startRecord drops any pending prepare, running recorder,
        // timer and disposable left from the previous one.
        release();
        this.maxRecordTime = maxRecordTime;
        // If stopRecord or cancelRecord runs within these 500 ms, the runnable is removed, so no
        // file or recorder is ever created.
        mainHandler.postDelayed(prepareRunnable, 500);
    }

    public long getMaxRecordTime() {
        return maxRecordTime;
    }

    public int getCurrentRemainTime() {
        // Integer seconds, truncated: with max 60000 and 45500 ms elapsed, (60000 - 45500) / 1000
        // = 14. While startTime is -1, the elapsed term spans the whole uptime, so the result is
        // negative.
        return (int) ((maxRecordTime - (SystemClock.elapsedRealtime() - startTime)) / 1000);
    }

    /**
     * Besides the delayed prepare, the timer's stopRecord is posted here, so release() clearing
     * this handler also drops a stop that is still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            // 准备文件
            mAudioFile = LocalFileManager.makeFile(LocalFileManager.getFileDir("voice"), "aac");
            // 准备
            new PrepareMediaRecorder(mAudioFile, maxRecordTime)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<MediaRecorder>() {
                        @Override
                        public void onSuccess(final MediaRecorder mediaRecorder) {
                            mMediaRecorder = mediaRecorder;
                            // 录音成功后，开始计时，当计时器时间到了，执行回调
                            startTime = SystemClock.elapsedRealtime();
                            // TimerTask runs on the Timer's own thread, so it posts stopRecord
                            // back to the main thread where the other state changes happen.
                            recordingTimer = new Timer();
                            recordingTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    mainHandler.post(SoundRecordHandler.this::stopRecord);
                                }
                            }, maxRecordTime);
                            mCallback.onStartRecord();
                        }

                        @Override
                        public void onError(final Throwable e) {
                            recordError(e);
                        }

                        @Override
                        public void onSubscribe(final Disposable d) {
                            // Kept so release() can cancel a preparation that is still in progress
                            // on the io thread.
                            recordDisposable = d;
                        }
                    });
        }
    };
    private Disposable recordDisposable;
    private Timer recordingTimer;

    /**
     * 结束录音，执行结果回调
     */
    public void stopRecord() {

        mainHandler.removeCallbacks(prepareRunnable);
        // 如果已经开始录音，释放录音器并回调结果
        if (mMediaRecorder != null) {
            try {
                // MediaRecorder.stop throws RuntimeException when no valid audio was captured, for
                // example when stopping right after start. Catching it lets release and the result
                // callback still run.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
            // 根据开始录音时间过程时间，进行回调
            long recordingTime = SystemClock.elapsedRealtime() - startTime;
            // The boundary counts as too short: 1400 ms gives onRecordTooShort and deletes the
            // file, while 1401 ms gives onRecordComplete.
            if (recordingTime <= minRecordTime) {
                mCallback.onRecordTooShort();
                // 如果文件存在则删除文件
                if (mAudioFile != null) {
                    mAudioFile.delete();
                }
            } else {
                if (mAudioFile == null) {
                    mCallback.onRecordFail(ERROR_COMMON);
                } else {
                    mCallback.onRecordComplete(mAudioFile, recordingTime);
                }
            }
        }
        // Runs after the callbacks because it nulls mAudioFile. If the recorder had not started
        // yet, no callback fires and only the pending preparation is cancelled.
        release();
    }

    /**
     * 录音错误
     *
     */
    public void recordError(Throwable e) {

        // The watchdog in PrepareMediaRecorder emits TimeoutException when setup takes longer than
        // 800 ms.
        if (e instanceof TimeoutException) {
            mCallback.onRecordFail(ERROR_MIC);
        } else {
            mCallback.onRecordFail(ERROR_COMMON);
        }
        release();
    }

    /**
     * 取消录音，如果音频录播器开始录音了，则删除录音文件
     */
    public void cancelRecord() {
        //如果已经开始录音，则删除录音文件
        if (mMediaRecorder != null && mAudioFile != null) {
            mAudioFile.delete();
        }
        // When the recorder has not started, the file is not deleted here; instead release()
        // disposes the preparation, whose dispose deletes the output file.
        release();
    }

    private void release() {
        mainHandler.removeCallbacks(prepareRunnable);
        // Passing null removes every callback and message on this handler, including a stopRecord
        // already posted by the timer.
        mainHandler.removeCallbacksAndMessages(null);
        startTime = -1;
        if (recordDisposable != null) {
            recordDisposable.dispose();
            recordDisposable = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        // Dropping the file reference means a later stop or cancel cannot report or delete a
        // previous recording.
        mAudioFile = null;
    }


    /**
     * @return 当前声音大小（分贝值），为0表示静音或未在录音
     */
    public int getVolumeSize() {
        if (mMediaRecorder != null) {
            try {
                // getMaxAmplitude returns the peak since its previous call, scaled down by 100
                // here. Example: 32767 gives 327.67 and 20·log10 ≈ 50 dB, 1000 gives 20 dB, and
                // anything up to 100 gives 0.
                double vol = (double) (mMediaRecorder.getMaxAmplitude()) / 100;
                int db = 0;// 分贝
                if (vol > 1.0) {
                    db = (int) (20.0 * Math.log10(vol));
                }
                LogUtils.d(TAG, "分贝值：" + db);
                return db;
            } catch (Throwable ignored) {
                return 0;
            }
        }
        return 0;
    }

    // 调试日志，当前不输出
    static void logd(String s) {
    }


    /**
     * 录音器等异步准备
     *
     */
    private static class PrepareMediaRecorder extends Single<MediaRecorder> {
        private final File outFile;
        private MediaRecorder mMediaRecorder;
        /**
         * Volatile flag shared by the io thread, the okio watchdog thread and the disposer. The
         * first path to set it decides the result, and later paths skip emitting.
         */
        private volatile boolean isComplete;
        private long maxRecordTime;

        public PrepareMediaRecorder(File file, long maxRecordTime) {
            this.outFile = file;
            this.maxRecordTime = maxRecordTime;
        }

        @Override
        protected void subscribeActual(final SingleObserver<? super MediaRecorder> observer) {
            logd("subscribeActual:enter ");
            // timedOut runs on okio's watchdog thread, so the observer can receive the error while
            // prepare() or start() is still blocking the io thread.
            final AsyncTimeout timeout = new AsyncTimeout() {
                @Override
                protected void timedOut() {
                    isComplete = true;
                    observer.onError(new TimeoutException());
                }
            };
            // 检查是否中途退出，取消准备
            observer.onSubscribe(new Disposable() {
                @Override
                public void dispose() {
                    // Marking complete first stops the io thread from emitting success after the
                    // subscriber has gone.
                    isComplete = true;
                    timeout.exit();
                    if (mMediaRecorder != null) {
                        try {
                            mMediaRecorder.stop();
                        } catch (Exception e) {
                            logd("dispose: stop  exception");
                            e.printStackTrace();
                        }
                        mMediaRecorder.release();
                    }
                    outFile.delete();
                }

                @Override
                public boolean isDisposed() {
                    return isComplete;
                }
            });
            // The 800 ms window covers everything from constructing the recorder through start().
            timeout.timeout(800, TimeUnit.MILLISECONDS);
            timeout.enter();

            try {
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setMaxDuration((int) maxRecordTime);
                mMediaRecorder.setOutputFile(outFile.getAbsolutePath());
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            } catch (Exception e) {
                // Skips the error when a timeout or dispose has already ended this Single, so the
                // observer gets at most one terminal event from here.
                if (!isComplete) {
                    observer.onError(e);
                }
                isComplete = true;
                logd(" prepare or start exception");
                e.printStackTrace();
            }
            // Ends the watchdog. If it already fired, isComplete is true and success is skipped.
            // The recorder is then stopped and released here, on the thread that prepared it.
            if (timeout.exit()) {
                if (mMediaRecorder != null) {
                    try {
                        mMediaRecorder.stop();
                    } catch (Exception e) {
                        logd("timedOut: stop  exception");
                        e.printStackTrace();
                    }
                    mMediaRecorder.release();
                }
                outFile.delete();
            }
            // Success is emitted only when no timeout, dispose or exception came first.
            if (!isComplete) {
                observer.onSuccess(mMediaRecorder);
            }
            isComplete = true;
        }
    }

    public interface OnRecordListener {
        /**
         * 开始录音
         */
        void onStartRecord();

        /**
         * 录音成功
         *
         * @param file   音频文件
         * @param endPos 录音时长（毫秒）
         */
        void onRecordComplete(File file, long endPos);

        /**
         * 录音时间过短
         */
        void onRecordTooShort();

        /**
         * 录音失败
         */
        void onRecordFail(int reason);
    }
}
