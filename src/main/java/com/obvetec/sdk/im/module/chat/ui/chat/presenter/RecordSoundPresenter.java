/*
 * Drives the voice-recording overlay. A start action begins a recording of up to 60 seconds
 * through SoundRecordHandler. showStartRecord shows a SoundRecordStateFragment, polls the
 * microphone volume every 100 ms as a level from 0 to 5, and runs a main-thread countdown.
 * Complete and cancel actions dismiss the overlay, stop the polling and countdown, then stop or
 * discard the recording. The fragment is held weakly, and every UI update looks it up and does
 * nothing once it is gone.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.module.chat.ui.chat.sound.SoundRecordHandler;
import com.obvetec.sdk.im.module.chat.ui.chat.sound.SoundRecordStateFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class RecordSoundPresenter {

    private final Activity activity;

    private final FragmentManager fragmentManager;

    private final SoundRecordHandler mSoundRecordHandler;

    private WeakReference<SoundRecordStateFragment> soundRecordStateFragmentRef;

    private Disposable updateMicDisposable;

    /**
     * Each message refreshes the countdown with remainTime -1, meaning "ask the recorder", and
     * notifyUpdateRemainTime schedules the next message 1000 ms later. The loop therefore repeats
     * until removeCallbacksAndMessages clears it or the fragment disappears.
     */
    private Handler remainTimeHandler = new Handler(Looper.getMainLooper(), message -> {
        notifyUpdateRemainTime(1000L, -1);
        return true;
    });

    public RecordSoundPresenter(Activity activity,
                                FragmentManager fragmentManager,
                                SoundRecordHandler.OnRecordListener onRecordListener) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        mSoundRecordHandler = new SoundRecordHandler(activity, onRecordListener);
    }

    /**
     * Any earlier recording is cancelled first, so only one runs. 60 * 1000L gives a limit of
     * 60000 ms.
     */
    public void onStartRecordAction() {
        dismissFindVoiceRecordFragment();
        mSoundRecordHandler.cancelRecord();
        mSoundRecordHandler.startRecord(60 * 1000L);
    }

    public void onMoveAction() {
        SoundRecordStateFragment fragment = findVoiceRecordStateFragment();
        if (fragment == null) return;
        fragment.showRecordingView();
    }

    public void onAllowCancelRecord() {
        SoundRecordStateFragment fragment = findVoiceRecordStateFragment();
        if (fragment == null) return;
        fragment.showReleaseView();
    }

    /**
     * Differs from onCancelRecordAction only in the last step: stopRecord ends the recording,
     * whereas cancelRecord discards it.
     */
    public void onCompleteRecordAction() {
        dismissFindVoiceRecordFragment();
        stopUpdateMic();
        remainTimeHandler.removeCallbacksAndMessages(null);
        mSoundRecordHandler.stopRecord();
    }

    public void onCancelRecordAction() {
        dismissFindVoiceRecordFragment();
        stopUpdateMic();
        remainTimeHandler.removeCallbacksAndMessages(null);
        mSoundRecordHandler.cancelRecord();
    }

    /**
     * Each call creates a new fragment and replaces the weak reference. The first countdown tick
     * shows the full limit, for example 60000 / 1000 = 60, and the 1000 ms loop starts 200 ms
     * later.
     */
    public void showStartRecord() {
        SoundRecordStateFragment soundRecordStateFragment = new SoundRecordStateFragment();
        soundRecordStateFragmentRef = new WeakReference<>(soundRecordStateFragment);
        soundRecordStateFragment.show(fragmentManager, SoundRecordStateFragment.class.getName());
        startUpdateMic();

        remainTimeHandler.post(() -> {
            int remainTime = (int) (mSoundRecordHandler.getMaxRecordTime() / 1000L);
            notifyUpdateRemainTime(200L, remainTime);
        });
    }

    /**
     * A negative remainTime means the value is read from the recorder, and a negative reading is
     * shown as -1. The early return skips rescheduling, which ends the countdown loop.
     */
    private void notifyUpdateRemainTime(long delayTime, int remainTime) {
        SoundRecordStateFragment fragment = findVoiceRecordStateFragment();
        if (fragment == null) return;
        if (remainTime < 0) {
            int currentRemainTime = mSoundRecordHandler.getCurrentRemainTime();
            if (currentRemainTime < 0) {
                fragment.setCountDown(-1);
            } else {
                fragment.setCountDown(currentRemainTime);
            }
        } else {
            fragment.setCountDown(remainTime);
        }

        remainTimeHandler.sendEmptyMessageDelayed(0, delayTime);
    }

    /**
     * Only tears down the UI and timers. The recorder itself is neither stopped nor cancelled
     * here.
     */
    public void stopRecord() {
        remainTimeHandler.removeCallbacksAndMessages(null);
        stopUpdateMic();
        dismissFindVoiceRecordFragment();
    }

    public void startUpdateMic() {
        // Disposing any previous poll first keeps a single volume stream alive. Levels are
        // delivered on the main thread.
        stopUpdateMic();
        Observable.interval(100L, TimeUnit.MILLISECONDS).flatMap(
                        aLong -> Observable.just(mSoundRecordHandler.getVolumeSize()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        updateMicDisposable = d;
                    }

                    @Override
                    public void onNext(Integer size) {

                        SoundRecordStateFragment soundRecordStateFragment = findVoiceRecordStateFragment();
                        if (soundRecordStateFragment == null) return;
                        // The thresholds are strict: 41 gives 5, 28 gives 3, 16 gives 2, and 5 or
                        // less gives 0.
                        int level;
                        if (size > 40) {
                            level = 5;
                        } else if (size > 30) {
                            level = 4;
                        } else if (size > 25) {
                            level = 3;
                        } else if (size > 15) {
                            level = 2;
                        } else if (size > 5) {
                            level = 1;
                        } else {
                            level = 0;
                        }
                        soundRecordStateFragment.setCurrentLevel(level);
                    }

                    @Override
                    public void onError(Throwable e) {
                        InternalLog.error(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void stopUpdateMic() {
        // Setting the field to null after disposing makes repeated calls harmless.
        if (updateMicDisposable != null) {
            updateMicDisposable.dispose();
        }
        updateMicDisposable = null;
    }

    /**
     * Returns null if showStartRecord was never called or the fragment has already been
     * garbage-collected.
     */
    private SoundRecordStateFragment findVoiceRecordStateFragment() {
        if (soundRecordStateFragmentRef == null) {
            return null;
        }
        return soundRecordStateFragmentRef.get();
    }

    private void dismissFindVoiceRecordFragment() {
        SoundRecordStateFragment fragment = findVoiceRecordStateFragment();
        if (fragment != null) {
            // dismissAllowingStateLoss lets the dismissal go through even after the activity has
            // saved its state.
            fragment.dismissAllowingStateLoss();
        }
    }
}
