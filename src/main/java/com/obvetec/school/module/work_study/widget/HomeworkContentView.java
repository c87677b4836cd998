/*
 * Shows one homework's status badge, text, attachments and submission method, with a header that
 * fades a collapsible section out or back in. Callers push data through the public setters. The
 * status and submit setters store an int code and re-render from it, the text setter writes
 * straight to its view, and the media setter rebuilds the attachment box on every call. Header
 * taps flip isCollapse, and checkCollapse turns that flag into an animated show or hide with a
 * matching arrow icon.
 */
package com.obvetec.school.module.work_study.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetec.school.R;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.common.widget.zzbox.ZzResourceBox;

public class HomeworkContentView extends LinearLayout {

    private LinearLayout mLlContentTop;
    private LinearLayout mLlCollapse;
    private ImageView mIvCollapse;

    private TextView mTvStatus;
    private TextView mTvContent;
    private ZzResourceBox mZrbMedia;
    private TextView mTvSubmit;

    /**
     * Status code read by updateStatus; the default 0 falls to the not-published branch, so a
     * fresh view shows that badge.
     */
    private int mHomeworkStates = 0;


    /**
     * True while the collapsible section is hidden; it starts false, so the section first renders
     * expanded.
     */
    private boolean isCollapse;
    /**
     * Submit-method code read by updateHomeworkSubmit; the default 0 hides the submit line.
     */
    private int mSubmitType;


    public HomeworkContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HomeworkContentView(Context context) {
        this(context, null);
    }

    public HomeworkContentView(Context context, AttributeSet attrs) {
        // Passes defStyleAttr -1 to the three-argument constructor, which is the only one that
        // calls initView, so every constructor path inflates the layout exactly once.
        this(context, attrs, -1);
    }



    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_homework_content, this, true);
        mLlContentTop = view.findViewById(R.id.ll_homework_content_top);
        mLlCollapse = view.findViewById(R.id.ll_homework_content_collapse);
        mIvCollapse = view.findViewById(R.id.iv_homework_content_collapse);

        mTvStatus = view.findViewById(R.id.tv_homework_content_status);
        mTvContent = view.findViewById(R.id.tv_homework_content);
        mZrbMedia = view.findViewById(R.id.zrb_homework_content_media);

        mTvSubmit = view.findViewById(R.id.tv_homework_content_submit);

        mZrbMedia.setDeletable(false, true);
        mZrbMedia.setPadding(10);



        // Rendering runs only after every view is found, and it uses the default field values: a
        // green not-published badge, a hidden submit line and an expanded section that fades in.
        initListener();

        updateStatus();
        updateHomeworkSubmit();
        checkCollapse();
    }

    private void initListener() {
        // A header tap reaches doClick, which flips isCollapse and replays the fade for the new
        // state.
        mLlContentTop.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                isCollapse = !isCollapse;
                checkCollapse();
            }
        });
    }

    private void checkCollapse() {

        // A new animator from alpha 0 to 1 is built on every call. Collapsing plays it in reverse
        // (1 to 0) and expanding plays it forward, each over 250 ms.
        ObjectAnimator collapseAnimation = ObjectAnimator.ofFloat(mLlCollapse, "alpha", 0.0f, 1.0f);
        collapseAnimation.setDuration(250);
        if(isCollapse){
            //关闭
            collapseAnimation.setInterpolator(new DecelerateInterpolator());
            collapseAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //全部收起
                    mIvCollapse.setBackgroundResource(R.mipmap.ic_close_down);
                    // Hiding waits for the fade-out to end; hiding earlier would make the section
                    // vanish before the fade is seen.
                    mLlCollapse.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            collapseAnimation.reverse();
        }else {
            //展开
            collapseAnimation.setInterpolator(new AccelerateInterpolator());
            mIvCollapse.setBackgroundResource(R.mipmap.ic_open_up);
            // The section is made visible before start so the fade-in from 0 is drawn. Here the
            // icon switches at once, while collapsing switches it only after the animation.
            mLlCollapse.setVisibility(VISIBLE);
            collapseAnimation.start();
        }
    }

    private void updateStatus() {
        // Codes 1 (published, blue), 2 (ended) and 3 (done) have their own styles, with 2 and 3
        // both grey; any other value, including 0, gets the green not-published style.
        switch (mHomeworkStates){
            case 2:
                mTvStatus.setBackgroundResource(R.drawable.shape_homework_state_333333_10_pre);
                mTvStatus.setTextColor(ContextCompat.getColor(getContext(),R.color.color_333333));
                mTvStatus.setText(getContext().getString(R.string.homework_status_end));
                break;
            case 3:
                mTvStatus.setBackgroundResource(R.drawable.shape_homework_state_333333_10_pre);
                mTvStatus.setTextColor(ContextCompat.getColor(getContext(),R.color.color_333333));
                mTvStatus.setText(getContext().getString(R.string.homework_status_done));
                break;
            case 1:
                mTvStatus.setBackgroundResource(R.drawable.shape_homework_state_blue_10_pre);
                mTvStatus.setTextColor(ContextCompat.getColor(getContext(),R.color.color_3D7EFF));
                mTvStatus.setText(getContext().getString(R.string.homework_status_publish));
                break;
            default:
                mTvStatus.setBackgroundResource(R.drawable.shape_homework_state_green_10_pre);
                mTvStatus.setTextColor(ContextCompat.getColor(getContext(),R.color.color_36AB60));
                mTvStatus.setText(getContext().getString(R.string.homework_status_not_publish));
                break;
        }
    }


    private void updateHomeworkSubmit() {
        // Codes 1 to 4 show the image, voice, video and text submission labels in that order; any
        // other code hides the line.
        switch (mSubmitType){
            case 3:
                mTvSubmit.setVisibility(VISIBLE);
                mTvSubmit.setText("提交方式：视频提交");
                break;
            case 1:
                mTvSubmit.setVisibility(VISIBLE);
                mTvSubmit.setText("提交方式：图片提交");
                break;
            case 2:
                mTvSubmit.setVisibility(VISIBLE);
                mTvSubmit.setText("提交方式：语音提交");
                break;
            case 4:
                mTvSubmit.setVisibility(VISIBLE);
                mTvSubmit.setText("提交方式：文字提交");
                break;
            default:
                mTvSubmit.setVisibility(GONE);
                break;
        }
    }


    /**
     * 设置作业状态
     */
    public void setHomeworkStatus(int states) {
        this.mHomeworkStates = states;
        updateStatus();
    }

    /**
     * 设置作业文本
     */
    public void setHomeworkContent(String content) {
        mTvContent.setText(content);
    }

    /**
     * 设置多媒体说明
     */
    public void setHomeworkMediaContent(int attachmentType, String attachment) {

        // Clearing first keeps repeated calls from piling up old attachments. The box is shown,
        // then hidden again for any type other than 1 (image), 2 (audio) or 3 (video). For
        // example, type 1 with "a.jpg,b.jpg" passes the whole string with a comma delimiter as
        // icon items.
        mZrbMedia.clear();
        mZrbMedia.setVisibility(VISIBLE);
        switch (attachmentType){
            case 1:
                //图片类型
                mZrbMedia.insertData(attachment,",", ZzResourceBox.ZzResourceBoxType.ICON_TYPE);
                break;
            case 3:
                //微课视频类型
                mZrbMedia.insertData(attachment,",", ZzResourceBox.ZzResourceBoxType.VIDEO_TYPE);
                break;
            case 2:
                //音频类型
                mZrbMedia.insertData(attachment,",", ZzResourceBox.ZzResourceBoxType.VOICE_TYPE);
                break;
            default:
                mZrbMedia.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置作业提交方式
     */
    public void setHomeworkSubmit(int submitType) {
        this.mSubmitType = submitType;
        updateHomeworkSubmit();
    }
}
