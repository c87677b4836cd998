/*
 * Compound view that inflates a play button, a close button, a seek bar and two time labels,
 * styled by a default or green theme. It holds an IVoicePlayControl set from outside. The button
 * toggles play and pause through it; a seek bar drag pauses playback and cancels the progress
 * tick, then seeks and reschedules on release. In the other direction the controller calls
 * setSeebarProgress, setProcessDuation and setVoiceDuation to move the bar and labels, and reads
 * isDrag to stop its tick. Positions are milliseconds, shown as whole seconds.
 */
package com.obvetec.sdk.im.common.widget.voiceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvetec.sdk.base.mvp.BaseActivity;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.R;

public class VoicePlayView extends FrameLayout {
    private static final int THEME_DEFAULT_TYPE = 0;
    private static final int THEME_GREEN_TYPE = 1;
    private ImageView mIvPlay;
    private SeekBar mSeekBar;
    private TextView mTvNowTime;
    private TextView mTvDuation;
    private IVoicePlayControl iVoicePlayControl;
    private Context mCtx;
    private ImageView mIvClose;
    /**
     * Any value other than THEME_DEFAULT_TYPE makes every get...Res helper pick the green
     * drawables.
     */
    private int mThemeColorType = THEME_DEFAULT_TYPE;

    public interface OnVoiceCloseListener {
        void onClose();
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
        initListener();
    }

    public VoicePlayView(Context context) {
        this(context, null);
        this.mCtx = context;
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
        this.mCtx = context;
    }


    /**
     * 初始化
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        mCtx = context;
        // Reads theme_type from XML, keeping the default when absent; only the field is set here
        // and no drawable is swapped.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayView);
        if (ta.hasValue(R.styleable.VoicePlayView_theme_type)) {
            mThemeColorType = ta.getInteger(R.styleable.VoicePlayView_theme_type, THEME_DEFAULT_TYPE);
        }
        ta.recycle();
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_play, this, true);
        mIvPlay = view.findViewById(R.id.iv_start);
        mIvClose = view.findViewById(R.id.iv_close);
        mTvDuation = view.findViewById(R.id.tv_Duationn);
        mTvNowTime = view.findViewById(R.id.tv_now_time);
        mSeekBar = view.findViewById(R.id.seekBar);
    }

    /**
     * 设置主题模式，true为亲子模式
     *
     * @param flag true是亲子模式主题
     */
    public void setThemeType(boolean flag) {
        // Applies the theme to thumb, track, play background and icon together; the icon is reset
        // to the play image whatever the playback state.
        mThemeColorType = flag ? THEME_GREEN_TYPE : THEME_DEFAULT_TYPE;
        mSeekBar.setThumb(this.mCtx.getResources().getDrawable(getThumbDrawableRes(), null));
        mSeekBar.setProgressDrawable(this.mCtx.getResources().getDrawable(getProgressDrawableRes(), null));
        mIvPlay.setBackground(this.mCtx.getResources().getDrawable(getPlayBgDrawableRes(), null));
        mIvPlay.setImageResource(getPlayDrawableRes());
    }

    public void resetPlay() {
        // Clears the elapsed label and bar and restores the play background; the icon and the
        // controller are left as they are.
        setProcessDuation(0);
        mSeekBar.setProgress(0);
        mIvPlay.setBackground(this.mCtx.getResources().getDrawable(getPlayBgDrawableRes(), null));
    }

    /**
     * 根据主题模式获取seekbar滑动点的图片
     */
    private int getThumbDrawableRes() {
        return mThemeColorType == THEME_DEFAULT_TYPE ?
                R.drawable.bg_seekbar_thumb : R.drawable.bg_seekbar_thumb_g;
    }

    /**
     * 根据主题模式获取播放按钮的背景
     */
    private int getPlayBgDrawableRes() {
        return mThemeColorType == THEME_DEFAULT_TYPE ?
                R.drawable.bg_voice_play : R.drawable.bg_voice_play_g;
    }

    /**
     * 根据主题模式获取seekbar第一条的图片
     */
    private int getProgressDrawableRes() {
        return mThemeColorType == THEME_DEFAULT_TYPE ?
                R.drawable.bg_seekbar_process : R.drawable.bg_seekbar_process_g;
    }

    /**
     * 根据主题模式获取播放按钮中的图标
     */
    private int getPlayDrawableRes() {
        return mThemeColorType == THEME_DEFAULT_TYPE ?
                R.mipmap.ic_voice_play_small : R.mipmap.ic_voice_play_small_g;
    }


    /**
     * 根据主题模式获取播放按钮中的图标
     */
    private int getPauseDrawableRes() {
        return mThemeColorType == THEME_DEFAULT_TYPE ?
                R.mipmap.ic_voice_pause_small : R.mipmap.ic_voice_pause_small_g;
    }

    private void initListener() {
        mIvPlay.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Nothing happens until a controller is set; the icon flips before the call,
                // showing the action the next tap will take.
                if (iVoicePlayControl != null)
                    if (iVoicePlayControl.isPlayIng()) {
                        mIvPlay.setImageResource(getPlayDrawableRes());
                        iVoicePlayControl.pause();
                    } else {
                        mIvPlay.setImageResource(getPauseDrawableRes());
                        iVoicePlayControl.play();
                    }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the elapsed label live; setProgress calls from the tick
                // are ignored, and the player itself is not moved until release.
                if (!fromUser) {
                    return;
                }
                if (iVoicePlayControl != null) {
                    mIvPlay.setImageResource(getPauseDrawableRes());
                    setProcessDuation(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isDrag is set first so the controller's tick sees the drag; the pending tick is
                // then removed and playback paused.
                isDrag = true;
                if (iVoicePlayControl != null) {
                    iVoicePlayControl.cancelSchedule();
                    iVoicePlayControl.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing isDrag before schedule() lets the tick repost itself; seekTo on the
                // paused controller resumes playback, then jumps to the released position.
                isDrag = false;
                if (iVoicePlayControl != null) {
                    iVoicePlayControl.schedule();
                    mIvPlay.setImageResource(getPauseDrawableRes());
                    iVoicePlayControl.seekTo(seekBar.getProgress());
                }
            }
        });
    }


    /**
     * True between touch start and release on the seek bar; read by the controller's tick.
     */
    boolean isDrag = false;

    public boolean isDrag() {
        return isDrag;
    }

    public void setDrag(boolean drag) {
        isDrag = drag;
    }

    public void setSeebarMax(int duartion) {
        mSeekBar.setMax(duartion);
    }

    public void setSeebarProgress(int current) {
        int finalCurrent = current;
        ((BaseActivity) mCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalCurrent == mSeekBar.getMax()) {
                    mIvPlay.setImageResource(getPlayDrawableRes());
                } else {
                    mIvPlay.setImageResource(getPauseDrawableRes());
                }
            }
        });
        // Clamps to the max, e.g. 5200 with max 5000 sets progress 5000.
        current = current >= mSeekBar.getMax() ? mSeekBar.getMax() : current;
        mSeekBar.setProgress(current);
    }

    int totalTime = 0;

    public void setVoiceDuation(int duration) {
        totalTime = duration;
        // Integer division drops partial seconds, so 65432 ms shows as 65 s; a zero or negative
        // length leaves the bar's max unchanged.
        mTvDuation.setText("" + DateUtil.stringVideoTime(duration / 1000));
        if (duration > 0)
            setSeebarMax(duration);
    }

    public void setProcessDuation(int duartion) {
        LogUtils.i(IVoiceMediaPlayImp.class.getSimpleName(), "setProcessDuation====" + duartion);
        // Same whole-second truncation: 999 ms shows as 0.
        mTvNowTime.setText("" + DateUtil.stringVideoTime(duartion / 1000));
    }

    public void setIVoicePlayControl(IVoicePlayControl VoicePlayControl) {
        // Both listeners check this for null, so the button and seek bar do nothing until it is
        // set.
        this.iVoicePlayControl = VoicePlayControl;
    }

    public IVoicePlayControl getVoicePlayControl() {
        return this.iVoicePlayControl;
    }

    public void setOnCloseClickListener(OnIntervalClickListener listener) {
        mIvClose.setOnClickListener(listener);
    }

    /**
     * 设置关闭按钮是否可见
     */
    public void setOnCloseVisiable(boolean visiable) {
        // GONE removes the close button from layout rather than only hiding it.
        mIvClose.setVisibility(visiable ? VISIBLE : GONE);
    }

    public SeekBar getSeekBarView(){
        return mSeekBar;
    }

    public ImageView getPlayView(){
        return mIvPlay;
    }

}
