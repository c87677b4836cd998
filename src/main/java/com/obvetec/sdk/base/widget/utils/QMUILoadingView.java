/*
 * Animates a twelve-spoke spinner by rotating the whole spoke pattern. start lazily builds one
 * looping ValueAnimator that steps an index from 0 to 11 every 600 ms and redraws on each update.
 * onDraw rotates the canvas by that index times 30 degrees before drawing the fixed fade. stop
 * cancels and drops the animator, and detaching from the window calls it, so start must be called
 * again after reattaching.
 */
package com.obvetec.sdk.base.widget.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.obvetec.sdk.base.utils.Dimens;

/**
 * A spinner of twelve spokes whose brightest spoke turns one step at a time while started.
 */
public class QMUILoadingView extends View {

    private static final int LINE_COUNT = 12;
    private static final int DEGREE_PER_LINE = 360 / LINE_COUNT;
    private static final long CYCLE_MS = 600;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDefaultSize;
    private int mAnimateStep;
    private ValueAnimator mAnimator;

    public QMUILoadingView(Context context) {
        this(context, null);
    }

    public QMUILoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUILoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultSize = Dimens.dpToPx(context, 32f);
        mPaint.setColor(Color.parseColor("#999999"));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        // Built once and reused, so repeated start calls while running neither add listeners nor
        // restart the cycle.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(0, LINE_COUNT - 1);
            mAnimator.setDuration(CYCLE_MS);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Integer values make the pattern jump a whole spoke at a time instead of
                    // turning smoothly.
                    mAnimateStep = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator.removeAllUpdateListeners();
            // Cleared so that the next start builds a fresh animator. mAnimateStep keeps its last
            // value until then.
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec), resolveSize(mDefaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // A spoke's width is a twelfth of the side and its length a quarter, and each spoke starts
        // one width in from the edge.
        float lineWidth = size / 12f;
        float lineLength = size / 4f;
        mPaint.setStrokeWidth(lineWidth);
        int saveCount = canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.rotate(mAnimateStep * DEGREE_PER_LINE);
        for (int i = 0; i < LINE_COUNT; i++) {
            // Spokes fade from full to a quarter of the alpha around the circle.
            mPaint.setAlpha((int) (255 * (i + 4f) / (LINE_COUNT + 3f)));
            canvas.drawLine(0, -size / 2f + lineWidth, 0, -size / 2f + lineWidth + lineLength, mPaint);
            canvas.rotate(DEGREE_PER_LINE);
        }
        canvas.restoreToCount(saveCount);
    }
}
