/*
 * Tracks two states: currentState, what the MediaPlayer is actually in, and targetState, what the
 * caller last asked for. setVideoURI and start() reach openVideo, which builds a fresh player and
 * prepares it asynchronously. preparedListener then records the video size, replays a seek stored
 * in seekWhenPrepared, and calls start() again when targetState is PLAYING. The player and the
 * TextureView's Surface can appear in either order, so whichever comes second attaches the surface
 * to the player. Player events are passed on as IjkVideoViewListener calls.
 */
package com.obvetec.sdk.im.module.chat.ui.media.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.obvetec.sdk.im.IMSdkManager;

import java.io.IOException;

/**
 * Video view on the platform MediaPlayer. The picture is drawn on a TextureView kept at the
 * video's aspect ratio and centred. Remote http(s) videos are played through the SDK's caching
 * proxy, so a watched video is also saved in the video cache. start() before the player is
 * prepared is remembered and done once it is.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * Values shared by currentState and targetState; isInPlaybackState treats ERROR, IDLE and
     * PREPARING as states in which the player must not be queried or driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Callbacks of the player's state, all on the main thread.
     */
    public interface IjkVideoViewListener {
        void onPrepared();

        /**
         * The user tapped the video.
         */
        void onTouchEvent();

        void onPlayComplete();

        /**
         * Preparing, or buffering while playing.
         */
        void onPlayLoading();

        void onPlayError();

        void onPlayStart();

        void onPlayPause();

        /**
         * @param percent how much of the source is buffered, 0 to 100
         */
        void onBufferingUpdate(int percent);
    }

    private final TextureView textureView;
    private final GestureDetector gestureDetector;
    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Position in ms to seek to once prepared; 0 doubles as "nothing pending", since the player
     * starts at the beginning anyway.
     */
    private int seekWhenPrepared;
    /**
     * Reported video size in pixels, 0 until known; onMeasure fits the aspect ratio only when both
     * are positive.
     */
    private int videoWidth;
    private int videoHeight;
    private IjkVideoViewListener listener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector follow the gesture far enough to
                // confirm a single tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onTouchEvent();
                }
                return true;
            }
        });
    }

    public void setIjkVideoViewListener(IjkVideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a new source, dropping any current one. The video stays paused until start().
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        // Reset so the new source does not start by itself, even if the previous one was playing.
        targetState = STATE_IDLE;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void start() {
        // Reopens after release() or before the first prepare, but not after an open that failed,
        // so a broken source is not retried here.
        if (mediaPlayer == null && uri != null && currentState != STATE_ERROR) {
            openVideo();
        }
        // While still preparing this is skipped; the targetState set below makes preparedListener
        // call start() again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            if (listener != null) {
                listener.onPlayStart();
            }
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // targetState PAUSED also cancels a start that was waiting for preparation, since
        // preparedListener starts only when targetState is PLAYING.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            if (listener != null) {
                listener.onPlayPause();
            }
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Length in ms, 0 while unknown.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            // MediaPlayer may report -1 when the length is unknown, as for live streams; the clamp
            // turns that into 0.
            return Math.max(0, mediaPlayer.getDuration());
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Kept until preparedListener, which calls seekTo again once the player accepts it.
            seekWhenPrepared = msec;
        }
    }

    /**
     * Stops playback of the current source; the player itself is kept until release().
     */
    public void releasePlay() {
        if (mediaPlayer != null && isInPlaybackState()) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            // With the state IDLE, isPlaying, getDuration and getCurrentPosition report stopped
            // values.
            currentState = STATE_IDLE;
        }
    }

    /**
     * Frees the player. With clearTargetState a later start() does not resume on its own.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            // reset() first moves the player to its idle state before its resources are freed.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            // openVideo passes false, so a targetState already asked for survives the reopen.
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null
                && currentState != STATE_ERROR
                && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Any earlier player is freed first; only one MediaPlayer is held at a time.
        release(false);
        // Zero size makes onMeasure fill the whole view until the new video reports its size.
        videoWidth = 0;
        videoHeight = 0;
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(preparedListener);
            player.setOnVideoSizeChangedListener(sizeChangedListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.setDataSource(getContext(), playUri(uri));
            // If the TextureView has no surface yet, onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            // Stored before prepareAsync so the callbacks and the catch below can tell this player
            // apart.
            mediaPlayer = player;
            currentState = STATE_PREPARING;
            if (listener != null) {
                listener.onPlayLoading();
            }
            // Returns at once; preparedListener or errorListener continues the flow.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            // An exception before the assignment above, for example from setDataSource, leaves a
            // player nobody holds, so it is released here; after the assignment, release() frees
            // it later.
            if (player != null && player != mediaPlayer) {
                player.release();
            }
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (listener != null) {
                listener.onPlayError();
            }
        }
    }

    /**
     * Remote videos go through the caching proxy; local ones play as they are.
     */
    private static Uri playUri(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return Uri.parse(IMSdkManager.getProxy().getProxyUrl(uri.toString()));
        }
        return uri;
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set before notifying the listener, so getDuration and seekTo already work inside
            // onPrepared.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            requestLayout();
            if (listener != null) {
                listener.onPrepared();
            }
            if (seekWhenPrepared != 0) {
                // currentState is now PREPARED, so this seek goes straight to the player and
                // clears the pending value.
                seekTo(seekWhenPrepared);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The size can change mid-stream; requestLayout re-runs onMeasure with the new ratio.
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // COMPLETED still counts as a playback state, so a later start() replays the video.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (listener != null) {
                listener.onPlayComplete();
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (listener != null) {
                listener.onPlayError();
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (listener != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onPlayLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && currentState == STATE_PLAYING) {
                    listener.onPlayStart();
                }
            }
            return false;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }
    };

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surface = new Surface(surfaceTexture);
            // The player may already exist when the texture arrives late, as after the view was
            // detached and reattached.
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mediaPlayer != null) {
                // The player is detached before the surface is released, so it never renders into
                // a freed surface.
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture; a new one arrives
            // through onSurfaceTextureAvailable.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Claiming every event gives the detector the whole touch sequence, so taps can be
        // confirmed.
        return true;
    }

    /**
     * Fits the texture inside this view at the video's aspect ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec's size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED, so the view fills whatever space it is offered.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = width;
        int childHeight = height;
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Ratios are compared by cross-multiplying in long to avoid floats and overflow. For
            // example, with a 1080x1920 view and a 1280x720 video, 1280*1920 = 2457600 is greater
            // than 1080*720 = 777600, so the video is the wider one and its height shrinks.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                // For the same example, 1080*720/1280 gives 607, so the texture is 1080x607 and
                // centred vertically.
                childHeight = (int) ((long) width * videoHeight / videoWidth);
            } else {
                // For example, with a 1080x600 view and a 720x1280 video, 600*720/1280 gives 337,
                // so the texture is 337x600 and centred horizontally.
                childWidth = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        textureView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }
}
