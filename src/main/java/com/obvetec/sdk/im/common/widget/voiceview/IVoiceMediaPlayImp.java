/*
 * Plays one audio file through an Android MediaPlayer for a VoicePlayView and pushes progress back
 * into that view. play() builds and prepares a player on first use, or resumes the existing one,
 * then posts the mShowProgress tick. Once a second, while the status is PLAYING, the tick reads
 * position and duration and writes them to the view's labels and seek bar. The status field
 * mirrors the player using the IVoicePlayControl codes; a completion listener resets it to IDEL
 * and releases the player. The context must be an Activity.
 */
package com.obvetec.sdk.im.common.widget.voiceview;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.obvetec.sdk.base.utils.LogUtils;

import java.io.IOException;

public class IVoiceMediaPlayImp implements IVoicePlayControl {
    private Context mContext;
    private VoicePlayView mVoicePlayView;

    private MediaPlayer mediaPlayer;

    private int status = IDEL;
    private final String mPath;

    public IVoiceMediaPlayImp(Context ctx, String path, VoicePlayView view) {
        this.mPath = path;
        mContext = ctx;
        mVoicePlayView = view;
    }

    @Override
    public void play() {
        // A repeat call while playing returns early, so no extra progress tick is posted.
        if (getPlayStatus() == PLAYING) {
            return;
        }
        startPlay();
        schedule();
    }

    private void startPlay() {
        // With no player, a new one is built and synchronously prepared from mPath; otherwise the
        // existing paused player resumes where it stopped.
        if (mediaPlayer == null && !isPlayIng()) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mPath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();

                //播放
                mediaPlayer.start();
                setPlayStatus(PLAYING);
                updateSeekBar();
            } catch (IOException e) {
                // On a failed load the half-built player is released and mediaPlayer left null, so
                // the next play() starts from scratch.
                mediaPlayer.release();
                mediaPlayer = null;
                showError("播放失败");
            }
        } else {
            try {
                mediaPlayer.start();
                setPlayStatus(PLAYING);
            } catch (IllegalStateException e) {
                showError("播放失败");
            }
        }
    }

    private void showError(String tip) {
        // Any failure moves the state to UNKNOW, which isPlayIng treats as not playing.
        setPlayStatus(UNKNOW);
        Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                // Only the state changes here; the pending tick stays posted but returns without
                // reposting once it sees the state is not PLAYING, unless a drag is in progress.
                setPlayStatus(PAUSE);
            }
        } catch (IllegalStateException e) {
            showError("暂停失败");
        }
    }

    @Override
    public void seekTo(int progress) {
        // When not playing, play() first creates or resumes the player; the null check covers a
        // failed load, after which there is nothing to seek.
        if (isPlayIng()) {
            mediaPlayer.seekTo(progress);
        } else {
            play();
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
            }
        }
    }

    @Override
    public boolean isPlayIng() {
        return status == PLAYING;
    }

    @Override
    public void setLoop(boolean flag) {
        // Only an existing player is changed, so this has no effect before the first play() or
        // after completion.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(flag);
        }
    }

    @Override
    public int getPlayStatus() {
        return this.status;
    }

    @Override
    public int getPlayDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int currentDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void schedule() {
        if (mVoicePlayView != null) {
            // Runs mShowProgress one second later on the view's message queue; the tick then
            // reposts itself.
            mVoicePlayView.postDelayed(mShowProgress, 1000);
        }
    }

    @Override
    public void cancelSchedule() {
        if (mVoicePlayView != null)
            mVoicePlayView.removeCallbacks(mShowProgress);
    }

    private void setPlayStatus(int flag) {
        this.status = flag;
    }

    int duration;
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (status != PLAYING && !mVoicePlayView.isDrag())
                return;

            duration = mediaPlayer.getDuration();

            final int[] currentPosition = {mediaPlayer.getCurrentPosition()};

            LogUtils.i(IVoiceMediaPlayImp.class.getSimpleName(), "duration====" + duration);

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clamps the position shown in the label to the length, e.g. 5020 against a
                    // 5000 ms duration shows 5000.
                    if (currentPosition[0] >= duration) {
                        currentPosition[0] = duration;
                    }
                    mVoicePlayView.setProcessDuation(currentPosition[0]);
                    mVoicePlayView.setVoiceDuation(duration);
                }
            });

            mVoicePlayView.setSeebarProgress(currentPosition[0]);
            // Reposting only while playing and not dragging gives the once-a-second refresh loop
            // and ends it on pause, drag or completion.
            if (isPlayIng() && !mVoicePlayView.isDrag()) {
                synchronized (mShowProgress) {
                    mVoicePlayView.postDelayed(mShowProgress, 1000);
                }
            }
        }
    };

    private void updateSeekBar() {

        duration = mediaPlayer.getDuration();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the tick is cancelled, the bar and label are moved to the cached
                // duration, and the player is released and nulled so a later play() builds a fresh
                // one.
                cancelSchedule();
                status = IDEL;

                if (mediaPlayer != null) {
                    mVoicePlayView.setSeebarProgress(duration);
                    mVoicePlayView.setProcessDuation(duration);
                    mediaPlayer.release();
                }

                mediaPlayer = null;
            }
        });
    }

}
