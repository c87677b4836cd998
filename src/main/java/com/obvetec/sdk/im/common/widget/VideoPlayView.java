/*
 * Shows a thumbnail tile for a short video or a picture, with a play icon, a duration label and an
 * optional close button. setVideoUrl keeps the URL and loads the thumbnail from it. Tapping the
 * thumbnail, by default, opens MediaPreviewActivity with a PreIMediaInfo built from that URL and
 * then notifies the VideoPlayListener. toggleVideoImageMode sets both the media type sent to the
 * preview and whether the play icon and duration are shown. Taps on the close button only notify
 * the listener.
 */
package com.obvetec.sdk.im.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.media.MediaPreviewActivity;
import com.obvetec.sdk.im.module.chat.ui.media.entity.IMediaInfo;

import java.io.Serializable;

/**
 * 短视频播放View
 */
public class VideoPlayView extends FrameLayout {
    private Context mContext;
    /**
     * True by default, so taps open the preview unless setDefaultPlay(false) is called.
     */
    private boolean mDefaultPlay = true;
    /**
     * Decides whether the preview receives the picture type or the video type.
     */
    private boolean mIsImageMode;

    private ImageView mIvVideo, mIvPlay, mIvClose;
    private TextView mTvTotalTime;

    private VideoPlayListener mVideoPlayListener;

    private String mUrl;
    private boolean mShowDeleteFlag;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

        initListener();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_video_play, this, true);
        mContext = context;

        mIvVideo = view.findViewById(R.id.iv_video);
        mIvPlay = view.findViewById(R.id.iv_play);
        mTvTotalTime = view.findViewById(R.id.tv_totalTime);
        mIvClose = view.findViewById(R.id.iv_close);
    }

    private void initListener() {
        mIvVideo.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // When default play is on, the preview opens first and the listener is still
                // called; with it off, only the listener runs.
                if (mDefaultPlay) {
                    // 使用默认方式播放
                    defaultPlay();
                }
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onClickPlay();
                }
            }
        });

        mIvClose.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (mVideoPlayListener != null) {
                    mVideoPlayListener.onClickClose();
                }
            }
        });
    }

    /**
     * Takes milliseconds and passes whole seconds to DateUtil, e.g. 65400 becomes 65; the fraction
     * is dropped by integer division.
     */
    public void setTotalTime(int duation) {
        // 秒
        mTvTotalTime.setText("" + DateUtil.stringVideoTime(duation / 1000));
    }

    /**
     * 默认使用预览页面播放
     */
    private void defaultPlay() {
        // The same URL serves as media URL, thumbnail and local path, with duration 0; mUrl stays
        // null until setVideoUrl is called.
        PreIMediaInfo preIMediaInfo = new PreIMediaInfo(mUrl, mUrl, mUrl, mIsImageMode ? IMediaInfo.TYPE_PICTURE : IMediaInfo.TYPE_VIDEO, 0);
        MediaPreviewActivity.redirectToFavorites(mContext, preIMediaInfo);
    }

    public void setVideoPlayListener(VideoPlayListener mVideoPlayListener) {
        this.mVideoPlayListener = mVideoPlayListener;
    }

    public void setVideoUrl(String mUrl) {
        this.mUrl = mUrl;
        // The thumbnail is loaded from the same URL that is stored for the preview.
        GlideUtils.loadImg(mIvVideo, mUrl, 10);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Applies to the play icon, not to the thumbnail image.
        mIvPlay.setScaleType(scaleType);
    }

    public void toggleVideoImageMode(boolean isImageMode) {
        this.mIsImageMode = isImageMode;

        // Picture mode hides both the play icon and the duration; video mode shows them again.
        if (mIsImageMode) {
            mIvPlay.setVisibility(View.GONE);
            mTvTotalTime.setVisibility(View.GONE);
        } else {
            mIvPlay.setVisibility(View.VISIBLE);
            mTvTotalTime.setVisibility(View.VISIBLE);
        }
    }

    public void setDefaultPlay(boolean defaultPlay) {
        mDefaultPlay = defaultPlay;
    }

    public void showDeleteFlag(boolean showDeleteFlag) {
        mShowDeleteFlag = showDeleteFlag;
        // The close button is visible only when the flag is set.
        mIvClose.setVisibility(mShowDeleteFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * A minimal IMediaInfo that returns exactly the values passed to its constructor.
     */
    public static class PreIMediaInfo implements Serializable, IMediaInfo {
        int mediaType = 0;
        String fileMediaUrl;
        String mediaThumbUrl;
        String mediaLocalPath;
        long mediaDuration;

        public PreIMediaInfo(String fileMediaUrl, String mediaThumbUrl, String mediaLocalPath, int mediaType, long mediaDuration) {
            this.fileMediaUrl = fileMediaUrl;
            this.mediaThumbUrl = mediaThumbUrl;
            this.mediaLocalPath = mediaLocalPath;
            this.mediaType = mediaType;
            this.mediaDuration = mediaDuration;
        }

        @Override
        public String getMediaUrl() {
            return this.fileMediaUrl;
        }

        @Override
        public String getMediaThumbUrl() {
            return this.mediaThumbUrl;
        }

        @Override
        public String getMediaLocalPath() {
            return this.mediaLocalPath;
        }

        @Override
        public int getMediaType() {
            return this.mediaType;
        }

        @Override
        public long getMediaDuration() {
            return this.mediaDuration;
        }
    }

    /**
     * Receives taps on the thumbnail and on the close button.
     */
    public interface VideoPlayListener {
        public void onClickPlay();

        public void onClickClose();
    }
}
