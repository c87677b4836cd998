/*
 * Runs a voice recorder in a bottom sheet: a tap on the record area starts a SoundRecordHandler,
 * whose callbacks drive the UI through OnSoundListener. onStartRecord switches to the recording
 * look and starts the count; finish stops the handler, and the completion callback hands the file
 * to the OnRecordCompListener and closes the sheet. Cancel sets mIsCancel, resets, stops and
 * dismisses, so the completion and too-short callbacks skip their work. A Handler loop started in
 * initViews redraws the elapsed time every second from mSeconds, capped near mRecordTime. The loop
 * is removed in dismiss and onDestroyView, and the recording is cancelled when the view is
 * destroyed.
 */
package com.obvetec.sdk.im.common.widget.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.chat.sound.SoundRecordHandler;

import java.io.File;

public class SoundRecordSheetDialog extends BottomSheetDialogFragment {
    private View mView;
    private LinearLayout mLLCancel;
    private LinearLayout llFinish;
    private FrameLayout mFLRecord;
    private TextView mTvTime;
    private ImageView mIvVoice;
    private TextView mTvDes;

    private File mFile;

    private OnRecordCompListener onRecordCompListener;

    /**
     * mIsStart blocks a second start while a recording runs; mIsCancel tells the handler callbacks
     * whether the last stop came from cancel.
     */
    private boolean mIsStart = false;
    private boolean mIsPause = false;
    private boolean mIsCancel = false;

    /**
     * Elapsed seconds drawn by the tick loop; it grows only while mRunning is true, and resetTime
     * sets both back.
     */
    private int mSeconds = 0;
    private boolean mRunning = false;
    private Handler mHandler;
    private Runnable mRunnable;

    private SoundRecordHandler mSoundRecordHander;

    // 录音时间
    private int mRecordTime = 120;

    /**
     * 重写Dialog的主题
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.im_sdk_bottom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_sound_record, container, false);
        initViews();
        initListener();
        return mView;
    }

    /**
     * Sets the maximum length in seconds (default 120); doPlay reads it when a recording starts
     * and the tick loop caps the count with it, so a change during a recording moves only the
     * display cap.
     */
    public void setRecordTime(int seconds) {
        this.mRecordTime = seconds;
    }

    public void addOnRecordCompListener(OnRecordCompListener listener) {
        this.onRecordCompListener = listener;
    }

    private void initViews() {
        llFinish = mView.findViewById(R.id.ll_finish);
        mLLCancel = mView.findViewById(R.id.ll_cancel);
        mFLRecord = mView.findViewById(R.id.fl_record);
        mTvTime = mView.findViewById(R.id.tv_time);
        mIvVoice = mView.findViewById(R.id.iv_voice);
        mTvDes = mView.findViewById(R.id.tv_des);

        mHandler = new Handler();
        // The tick loop starts at once and runs until dismiss or view destruction, but counts only while mRunning is
        // true.
        this.runTime();

        // The handler reports back through OnSoundListener, which works on this fragment's views
        // and flags.
        mSoundRecordHander = new SoundRecordHandler(getContext(), new OnSoundListener());

        // Not cancelable, so a back press or outside tap can't close the sheet; the cancel row and
        // a finished recording close it.
        setCancelable(false);
    }

    public void initListener() {
        // 录音
        mFLRecord.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Taps during a recording are ignored; doStop and resetTime set mIsStart back to
                // false.
                if (mIsStart) {
                    return;
                } else {
                    doPlay();
                }
            }
        });

        mLLCancel.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Set before doStop so onRecordComplete and onRecordTooShort skip their work if
                // they run after this stop.
                mIsCancel = true;
                resetTime();
                doStop();
                dismiss();
            }
        });

        llFinish.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Cleared so the file that onRecordComplete receives is handed on to the listener.
                mIsCancel = false;
                doStop();
            }
        });
    }

    /**
     * 停止录音
     */
    private void doStop() {
        mSoundRecordHander.stopRecord();
        mIsPause = false;
        mIsStart = false;
    }

    /**
     * 开始录音
     */
    private void doPlay() {
        // Any earlier recording is cancelled first; the limit passed is (mRecordTime + 1) * 1000,
        // e.g. 121000 for 120.
        mSoundRecordHander.cancelRecord();
        mSoundRecordHander.startRecord((mRecordTime + 1) * 1000);
        mIsStart = true;
    }

    /**
     * 暂停录音
     */
    private void doPause() {
        mIsPause = true;
        mIsStart = false;
    }

    private void startTime() {
        // Called from onStartRecord, so counting starts when the handler reports the start rather
        // than at the tap.
        mRunning = true;
        mIvVoice.setImageResource(R.mipmap.ic_voice_pause);
        mTvTime.setTextColor(Color.parseColor("#3D7EFF"));

        mTvDes.setText("点击开始录制");
        mTvDes.setVisibility(View.INVISIBLE);
        mTvDes.setTextColor(Color.parseColor("#999999"));

        mLLCancel.setVisibility(View.VISIBLE);
        llFinish.setVisibility(View.VISIBLE);
    }

    /**
     * 重设时间
     */
    private void resetTime() {
        // Stops and zeroes the count; the loop keeps running and draws 00:00:00 on its next tick.
        mRunning = false;
        mSeconds = 0;
        mIsStart = false;

        mIvVoice.setImageResource(R.mipmap.ic_record);
        mTvTime.setTextColor(Color.parseColor("#999999"));

        mTvDes.setText("点击开始录制");
        mTvDes.setVisibility(View.VISIBLE);
        mTvDes.setTextColor(Color.parseColor("#999999"));

        mLLCancel.setVisibility(View.INVISIBLE);
        llFinish.setVisibility(View.INVISIBLE);
    }

    private void runTime() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: mSeconds 125 gives 00:02:05, from 125 / 60 = 2 minutes and 125 % 60 = 5
                // seconds.
                int hour = (mSeconds / 3600) % 24;
                int minute = (mSeconds % 3600) / 60;
                int second = mSeconds % 60;
                String time = String.format("%02d:%02d:%02d", hour, minute, second);
                mTvTime.setText(time);

                // The clamp runs after drawing and before the increment, so while running the
                // shown value settles at mRecordTime + 1, e.g. 00:02:01 for 120.
                if (mSeconds >= mRecordTime) {
                    mSeconds = mRecordTime; // 不超过最大录制时间
                }
                if (mRunning) {
                    mSeconds++; // 计时自加
                }
                // Reposts itself every second, and only removeCallbacks in dismiss or onDestroyView ends the loop.
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.post(mRunnable);
    }

    @Override
    public void dismiss() {
        // Removing the tick stops further redraws; the recording is cancelled separately in
        // onDestroyView.
        super.dismiss();
        mHandler.removeCallbacks(mRunnable);

    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mRunnable);
        // Ends a recording still running when the view goes away by any path.
        mSoundRecordHander.cancelRecord();
        super.onDestroyView();
    }

    /**
     * A non-static inner class, so the callbacks can reach the fragment's fields and views.
     */
    public class OnSoundListener implements SoundRecordHandler.OnRecordListener {

        @Override
        public void onStartRecord() {
            startTime();
        }

        @Override
        public void onRecordComplete(File file, long seconds) {
            mFile = file;

            // Skipped after a cancel or with no listener; the file then stays only in mFile and
            // the sheet stays open.
            if (onRecordCompListener != null && !mIsCancel) {
                onRecordCompListener.submitFile(mFile);
                dismiss();
            }
        }

        @Override
        public void onRecordTooShort() {
            if (mIsCancel) {
                return;
            }
            TipHelper.showToast("录制时间太短");
            // Back to the idle look so the user can record again.
            resetTime();
        }

        @Override
        public void onRecordFail(int code) {
            // Unlike the too-short case, this callback does not check mIsCancel, so the toast and
            // reset also happen after a cancel.
            TipHelper.showToast("录制失败");
            resetTime();
        }
    }

    public interface OnRecordCompListener {
        void submitFile(File file);
    }

}
