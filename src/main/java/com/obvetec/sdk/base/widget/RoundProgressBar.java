/*
 * Draws a progress ring, sized by onMeasure and painted in onDraw from one volatile field.
 * setProgress clamps the value and posts an invalidate, so a background thread can feed it. onDraw
 * reads the field once, so the arc and the label show the same value.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvetec.sdk.base.utils.Dimens;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows it as a
 * percentage in the middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final int mDefaultSize;
    /**
     * Volatile, so a value written off the UI thread is seen by the next onDraw.
     */
    private volatile int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultSize = Dimens.dpToPx(context, 48f);
        float strokeWidth = Dimens.dpToPx(context, 3f);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(strokeWidth);
        mRingPaint.setColor(Color.parseColor("#66FFFFFF"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Dimens.dpToPx(context, 12f));
    }

    /**
     * Values outside 0..100 are clamped. Safe to call from any thread.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 48dp. resolveSize keeps an exact spec and caps the default by an at-most
        // spec.
        setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec), resolveSize(mDefaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side and is centred along the longer one.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // Inset by half the stroke so the stroke's outer edge meets the square instead of being
        // clipped. A 3dp stroke at density 2 is 6px, so the inset is 3px on each side.
        float inset = mRingPaint.getStrokeWidth() / 2f;
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        mArcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        int progress = mProgress;
        canvas.drawArc(mArcRect, 0, 360, false, mRingPaint);
        // The sweep starts at 12 o'clock, so progress 25 gives 360 * 25 / 100 = 90 degrees, a
        // quarter turn clockwise.
        canvas.drawArc(mArcRect, -90, 360f * progress / MAX, false, mProgressPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // down and centres the text vertically.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, mTextPaint);
    }
}
