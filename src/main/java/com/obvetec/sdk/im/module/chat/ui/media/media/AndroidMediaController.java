/*
 * A FrameLayout overlay that drives an IjkVideoView through play/pause buttons, a percent-based
 * seek bar, time labels, a loading spinner and a download-progress ring. Two Runnables run on the
 * view's message queue. mShowProgress refreshes the bar and labels about once per second while the
 * overlay is visible and playing. mFadeOut hides the overlay and notifies the listener. The owner
 * calls the state methods (playLoading, playing, playPause, showDownloading, downloadComplete,
 * resetView, playComplete) to switch which widgets show. setIjkVideoView must come before any tap
 * or seek, because those paths use mIjkVideoView without a null check.
 */
package com.obvetec.sdk.im.module.chat.ui.media.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.RoundProgressBar;
import com.obvetec.sdk.base.widget.utils.QMUILoadingView;
import com.obvetec.sdk.im.R;

import java.util.Formatter;
import java.util.Locale;

public class AndroidMediaController extends FrameLayout {
    public static final String TAG = AndroidMediaController.class.getSimpleName();
    private ImageView bigPlayBtnImg;
    private ImageView smallPlayBtnImg;
    private SeekBar mSeekBar;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    private QMUILoadingView mQMUILoadingView;
    private RoundProgressBar mRoundProgressBar;

    /**
     * Auto-hide delay in milliseconds (10 s), used by show() and after each tap or seek release.
     */
    private static final int sDefaultTimeout = 10000;
    /**
     * True from the start to the end of a seek-bar drag. While it is set, setProgress returns 0
     * without touching any view, so the periodic refresh cannot move the thumb under the finger.
     */
    private boolean mDragging;
    /**
     * One buffer shared by every stringForTime call; it is cleared before each format.
     */
    protected StringBuilder mFormatBuilder;
    protected Formatter mFormatter;

    protected IjkVideoView mIjkVideoView;
    protected IControllerListener mIControllerListener;

    private final Runnable mShowProgress = new Runnable() {
        public void run() {
            // Gets the position in ms, or 0 while dragging.
            long pos = setProgress();
            LogUtils.d(TAG, "mShowProgress =" + pos);
            // The loop keeps going only while not dragging, visible and playing. Once any of these
            // fails it stops until show(), playing() or onStopTrackingTouch posts it again.
            // Example: pos 12340 gives a delay of 660 ms.
            if (!mDragging && isShowing() && mIjkVideoView.isPlaying()) {
                synchronized (mShowProgress) {
                    // re-run at the start of the next whole second of playback
                    postDelayed(mShowProgress, 1000 - (pos % 1000));
                }
            }
        }
    };

    private final android.view.View.OnClickListener mPauseListener = new android.view.View.OnClickListener() {

        public void onClick(View v) {
            doPauseResume();
            // After toggling, this restarts the 10 s fade timer.
            show(sDefaultTimeout);
        }
    };
    private final android.widget.SeekBar.OnSeekBarChangeListener mSeekListener = new android.widget.SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar sb) {
            // One hour in ms, which keeps the overlay up for as long as the finger stays on the
            // bar.
            show(3600000);
            mDragging = true;
            synchronized (mShowProgress) {
                removeCallbacks(mShowProgress);
            }
        }

        public void onProgressChanged(SeekBar sb, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            } else {
                // Progress is read as a percent from 0 to 100. For example, duration 90000 and
                // progress 40 give 36000 ms. The long casts keep the product from overflowing int.
                // A seek is issued on every user change during the drag.
                long newposition = ((long) mIjkVideoView.getDuration() * (long) progress) / 100L;
                mIjkVideoView.seekTo((int) newposition);
                if (mCurrentTimeTv != null) {
                    mCurrentTimeTv.setText(stringForTime(newposition));
                }
            }
        }

        public void onStopTrackingTouch(SeekBar sb) {
            mDragging = false;
            // mDragging is cleared first so that setProgress really updates the bar and labels.
            setProgress();
            updatePausePlay();
            show(sDefaultTimeout);
            synchronized (mShowProgress) {
                post(mShowProgress);
            }
        }

    };

    /**
     * Posted by show() with its timeout and cancelled by showDownloading().
     */
    private final Runnable mFadeOut = new Runnable() {
        public void run() {
            hide();
            if (mIControllerListener != null) {
                mIControllerListener.onHideContentView();
            }
        }
    };

    public AndroidMediaController(Context context) {
        this(context, null);
    }

    public AndroidMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AndroidMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFormatBuilder = new StringBuilder();
        // Writes into mFormatBuilder using the device's default locale.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attachToRoot true, so the layout's children become children of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.im_sdk_layout_media_control, this, true);
        bigPlayBtnImg = view.findViewById(R.id.imgBigPlayBtn);
        smallPlayBtnImg = view.findViewById(R.id.imgSmallPlayBtn);
        mSeekBar = view.findViewById(R.id.seekBarPlayTime);
        mCurrentTimeTv = view.findViewById(R.id.tvStartTime);
        mTotalTimeTv = view.findViewById(R.id.tvTotalTime);
        mQMUILoadingView = view.findViewById(R.id.qmuiViewLoading);
        mRoundProgressBar = view.findViewById(R.id.rpbDownloadPercent);
        // The loading spinner starts hidden.
        mQMUILoadingView.setVisibility(GONE);

        bigPlayBtnImg.setOnClickListener(mPauseListener);
        smallPlayBtnImg.setOnClickListener(mPauseListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
    }

    public void setIjkVideoView(IjkVideoView ijkVideoView) {
        mIjkVideoView = ijkVideoView;
        // Syncs the button icons with the new view's playing state.
        updatePausePlay();
    }

    /**
     * Shows the spinner and hides the ring. The progress loop is stopped until playing() restarts
     * it.
     */
    public void playLoading() {
        mQMUILoadingView.setVisibility(VISIBLE);
        mQMUILoadingView.start();
        mRoundProgressBar.setVisibility(GONE);
        updatePausePlay();
        setProgress();
        synchronized (mShowProgress) {
            removeCallbacks(mShowProgress);
        }
    }

    /**
     * Removing the callback before posting stops two refresh loops from running at once.
     */
    public void playing() {
        mQMUILoadingView.stop();
        mQMUILoadingView.setVisibility(GONE);
        mRoundProgressBar.setVisibility(GONE);
        bigPlayBtnImg.setEnabled(true);
        bigPlayBtnImg.setVisibility(GONE);
        smallPlayBtnImg.setImageResource(R.drawable.im_sdk_ic_pause_small);
        synchronized (mShowProgress) {
            removeCallbacks(mShowProgress);
            post(mShowProgress);
        }
    }

    /**
     * Shows the big play button and stops the refresh loop, so the bar freezes at the paused
     * position.
     */
    public void playPause() {
        mQMUILoadingView.stop();
        mQMUILoadingView.setVisibility(GONE);
        bigPlayBtnImg.setEnabled(true);
        mRoundProgressBar.setVisibility(GONE);
        bigPlayBtnImg.setVisibility(VISIBLE);
        smallPlayBtnImg.setImageResource(R.drawable.im_sdk_ic_play_small);
        synchronized (mShowProgress) {
            removeCallbacks(mShowProgress);
        }
    }

    /**
     * Disables every control and also cancels mFadeOut, so the overlay stays on screen while
     * downloading.
     */
    public void showDownloading() {
        mRoundProgressBar.setVisibility(VISIBLE);
        mQMUILoadingView.setVisibility(GONE);
        bigPlayBtnImg.setEnabled(false);
        smallPlayBtnImg.setEnabled(false);
        mSeekBar.setEnabled(false);
        updatePausePlay();
        synchronized (mShowProgress) {
            removeCallbacks(mShowProgress);
        }
        synchronized (mFadeOut) {
            removeCallbacks(mFadeOut);
        }
    }

    /**
     * Re-enables the controls but restarts neither the fade timer nor the refresh loop.
     */
    public void downloadComplete() {
        mRoundProgressBar.setVisibility(GONE);
        bigPlayBtnImg.setEnabled(true);
        smallPlayBtnImg.setEnabled(true);
        mSeekBar.setEnabled(true);
        updatePausePlay();
    }

    /**
     * Passed to the ring unchanged; its range is whatever RoundProgressBar accepts.
     */
    public void updateProgress(int progress) {
        mRoundProgressBar.setProgress(progress);
    }

    /**
     * setProgress runs first to refresh the total-time label. The bar and current time are then
     * forced back to zero.
     */
    public void resetView() {
        setProgress();
        mQMUILoadingView.stop();
        mQMUILoadingView.setVisibility(GONE);
        bigPlayBtnImg.setEnabled(true);
        mSeekBar.setProgress(0);
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(stringForTime(0));
        }
        updatePausePlay();
        synchronized (mShowProgress) {
            removeCallbacks(mShowProgress);
        }
    }

    /**
     * Like resetView, but it forces the overlay visible and skips setProgress, so the total-time
     * label keeps its last value.
     */
    public void playComplete() {
        mQMUILoadingView.stop();
        mQMUILoadingView.setVisibility(GONE);
        bigPlayBtnImg.setEnabled(true);
        mSeekBar.setProgress(0);
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(stringForTime(0));
        }
        setVisibility(View.VISIBLE);
        updatePausePlay();
        synchronized (mShowProgress) {
            removeCallbacks(mShowProgress);
        }
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(int timeout) {
        // The refresh and focus request happen only when the overlay is becoming visible.
        if (!isShowing()) {
            setProgress();
            if (smallPlayBtnImg != null)
                smallPlayBtnImg.requestFocus();
            setVisibility(View.VISIBLE);
        }
        updatePausePlay();
        synchronized (mShowProgress) {
            removeCallbacks(mShowProgress);
            post(mShowProgress);
        }
        // A timeout of 0 schedules no fade, and any fade already pending is left as it is.
        if (timeout != 0) {
            synchronized (mFadeOut) {
                removeCallbacks(mFadeOut);
                postDelayed(mFadeOut, timeout);
            }
        }
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing; INVISIBLE and GONE both count as hidden.
        return getVisibility() == View.VISIBLE;
    }

    private void updatePausePlay() {
        // A null video view is treated as not playing, which shows the big play button.
        if (mIjkVideoView != null && mIjkVideoView.isPlaying()) {
            smallPlayBtnImg.setImageResource(R.drawable.im_sdk_ic_pause_small);
            bigPlayBtnImg.setVisibility(GONE);
        } else {
            bigPlayBtnImg.setVisibility(VISIBLE);
            smallPlayBtnImg.setImageResource(R.drawable.im_sdk_ic_play_small);
        }
    }

    private String stringForTime(long timeMs) {
        // Fractions of a second are dropped. For example, 3725000 ms becomes 1:02:05 and 65000 ms
        // becomes 01:05.
        int totalSeconds = (int) (timeMs / 1000L);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void setTotalTime(long totalTime) {
        if (mTotalTimeTv != null) {
            // Zero or negative durations, such as an unknown length, show as 00:00.
            mTotalTimeTv.setText(stringForTime(totalTime<=0?0:totalTime));
        }
    }

    public void setCurrentTime(long currentTime) {
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(stringForTime(currentTime<=0?0:currentTime));
        }
    }

    /**
     * Returns the playback position in ms, which mShowProgress uses to align its next run.
     */
    private long setProgress() {
        if (mDragging) {
            return 0;
        }
        long position = 0;
        long duration = 0;
        if (mIjkVideoView != null) {
            position = mIjkVideoView.getCurrentPosition();
            duration = mIjkVideoView.getDuration();
            if (mSeekBar != null) {
                // The bar is left alone when the duration is unknown or within the first second.
                // For example, position 45000 and duration 90000 set the bar to 50.
                if (duration > 0 && position > 1000) {
                    long pos = 100L * position / duration;
                    LogUtils.d("====", "POS=" + pos + " position=" + position + " duration=" + duration);
                    mSeekBar.setProgress((int) pos);
                }
            }
        }
        // The labels are updated even with no video view, in which case they read 00:00.
        setTotalTime(duration);
        setCurrentTime(position);

        return position;
    }

    private void doPauseResume() {
        // Toggles based on the player's current state, then updates the overlay through
        // playPause() or playing().
        if (mIjkVideoView.isPlaying()) {
            mIjkVideoView.pause();
            playPause();
        } else {
            mIjkVideoView.start();
            playing();
        }
    }

    public void setIControllerListener(IControllerListener IControllerListener) {
        mIControllerListener = IControllerListener;
    }

    /**
     * Called by mFadeOut after the overlay hides itself.
     */
    public interface IControllerListener {
        void onHideContentView();
    }

}
