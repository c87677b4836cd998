/*
 * Draws a small voice-message icon, a filled dot with up to two arcs beside it, plus an optional
 * duration label, anchored to the left or right edge. A background AsyncTask steps mCurrentIndex
 * through 0, 1 and 2 every 300 ms and posts a redraw, so the arcs appear one by one, and onDraw
 * reads that index to decide how many to draw. mLock guards the task reference and the index
 * shared by the UI thread and the worker. All geometry comes from mWidth and mHeight, which
 * onMeasure sets.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obvetec.sdk.base.utils.Dimens;

import java.util.Locale;

public class SoundPlayView extends View {
    private Paint mPaint;
    private int bgColor;
    private String mValueStr;

    protected int oneDipPx;
    protected final RectF ovalRectF1 = new RectF();
    protected final RectF ovalRectF2 = new RectF();

    /**
     * Arcs shown: 0 draws only the dot, 1 adds the inner arc, 2 or more adds the outer one too, so
     * the starting value shows the full icon.
     */
    protected int mCurrentIndex = 2;

    private int mWidth, mHeight;
    protected boolean isStartRight;

    protected int mStrWidth, mStrHeight;
    private float textSizePx;

    /**
     * Zero-length array used only as a monitor for mAnimTask and mCurrentIndex.
     */
    protected final byte[] mLock = new byte[0];
    protected AnimTask mAnimTask;

    public SoundPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SoundPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SoundPlayView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * One dp in pixels is the base unit for the stroke width and the default 16 dp text size.
     */
    private void initView(Context context) {
        bgColor = Color.parseColor("#FE7135");
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        oneDipPx = Dimens.dpToPx(getContext(), 1);
        mPaint.setStrokeWidth(oneDipPx);
        textSizePx = 16 * oneDipPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureOval();
        if (isStartRight) {
            // center x of the small dot, mHeight * 0.25 from the right edge
            float dotCenterX = mWidth - mHeight * 0.25f;
            mPaint.setColor(bgColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(oneDipPx);
            canvas.drawCircle(dotCenterX, mHeight >> 1, mHeight * 0.06f, mPaint);

            if (mCurrentIndex > 0) {
                mPaint.setStrokeWidth(mHeight * 0.08f);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStyle(Paint.Style.STROKE);
                // Angles run clockwise from 3 o'clock, so starting at -240 and sweeping 120 covers
                // 120 to 240 degrees, an arc bulging left, away from the right edge.
                canvas.drawArc(ovalRectF1, -240, 120, false, mPaint);
                if (mCurrentIndex > 1) {
                    mPaint.setStrokeWidth(mHeight * 0.1f);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawArc(ovalRectF2, -240, 120, false, mPaint);
                }
            }
        } else {
            float dotCenterX = mHeight * 0.25f;
            mPaint.setColor(bgColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(oneDipPx);
            canvas.drawCircle(dotCenterX, mHeight >> 1, mHeight * 0.06f, mPaint);

            if (mCurrentIndex > 0) {
                mPaint.setStrokeWidth(mHeight * 0.08f);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStyle(Paint.Style.STROKE);
                // From -60 to 60 degrees passes through 3 o'clock, so these arcs bulge right, away
                // from the left edge.
                canvas.drawArc(ovalRectF1, -60, 120, false, mPaint);
                if (mCurrentIndex > 1) {
                    mPaint.setStrokeWidth(mHeight * 0.1f);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawArc(ovalRectF2, -60, 120, false, mPaint);
                }
            }
        }

        if (!TextUtils.isEmpty(mValueStr)) {
            drawValuesString(canvas);
        }
    }

    private void ensureOval() {
        if (isStartRight) {
            // arcs anchored to the right edge of the view
            float side = mHeight * 0.5f;
            // The oval is a square of this side, centred vertically. For mHeight 30 the side is
            // 15, the top is 7.5 and the bottom is 22.5. The dot sits at 0.25 * mHeight from the
            // edge, which is the centre of this oval.
            float ovalTop = (mHeight - side) / 2;
            ovalRectF1.set(mWidth - side, ovalTop, mWidth, ovalTop + side);

            float side2 = mHeight * 0.75f;
            float ovalTop2 = (mHeight - side2) / 2;
            ovalRectF2.set(mWidth - side2, ovalTop2, mWidth, ovalTop2 + side2);
        } else {
            // arcs anchored to the left edge of the view
            float side = mHeight * 0.5f;
            float ovalTop = (mHeight - side) / 2;
            ovalRectF1.set(0, ovalTop, side, ovalTop + side);

            float side2 = mHeight * 0.75f;
            float ovalTop2 = (mHeight - side2) / 2;
            ovalRectF2.set(0, ovalTop2, side2, ovalTop2 + side2);
        }
    }

    /**
     * drawText takes a baseline y. With mHeight 30 and mStrHeight 12, y is 30 - 9 = 21, placing
     * the measured text roughly in the vertical middle. Leaving a full mHeight on the icon side
     * keeps the text clear of the outer arc, which reaches 0.75 of the height from the edge.
     */
    protected void drawValuesString(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(oneDipPx);
        mPaint.setTextSize(textSizePx);
        mPaint.setColor(Color.BLACK);

        int y = mHeight - (mHeight - mStrHeight) / 2;
        if (isStartRight) {//start right
            canvas.drawText(mValueStr, mWidth - mHeight - mStrWidth, y, mPaint);
        } else {
            int left = mHeight;
            canvas.drawText(mValueStr, left, y, mPaint);
        }
    }

    public void setStartRight(boolean isStartRight) {
        this.isStartRight = isStartRight;
        invalidate();
    }

    /**
     * Converts sp to pixels, using system resources when there is no context. mStrWidth and
     * mStrHeight are not re-measured here, so setSoundTime must run afterwards for the label to be
     * placed with the new size.
     */
    public void setTimeTextSize(int timeSpSize) {
        Context c = getContext();
        Resources r;
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, timeSpSize, r.getDisplayMetrics());
        invalidate();
    }

    /**
     * Minutes get ' and seconds get ''. 45 gives 45'', 75 gives 1'15'', 120 gives 2'0'', and
     * exactly 60 stays 60''. Zero or negative input gives "0".
     */
    public void setSoundTime(int second) {
        String time;
        if (second > 0) {
            int minutes = second / 60;
            int sec = second % 60;
            if (minutes > 0) {
                if (minutes == 1 && sec == 0) {
                    time = String.format(Locale.getDefault(), "%d''", 60);
                } else {
                    time = String.format(Locale.getDefault(), "%d'%d''", minutes, sec);
                }
            } else {
                time = String.format(Locale.getDefault(), "%d''", sec);
            }
        } else {
            time = "0";
        }
        mValueStr = time;
        this.mStrHeight = getTextHeight(mValueStr);
        this.mStrWidth = getTextWidth(mValueStr);
        invalidate();
    }

    /**
     * Cancels any earlier task first, so only one updates the index. THREAD_POOL_EXECUTOR runs it
     * in parallel instead of queued behind other AsyncTasks on the default serial executor.
     */
    public void startAnim() {
        synchronized (mLock) {
            if (mAnimTask != null) {
                mAnimTask.cancel(true);
            }
            mAnimTask = new AnimTask();
            mAnimTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Clearing mAnimTask marks the animation as stopped, so onAttachedToWindow will not restart
     * it. Index 3 is above 1, so both arcs show, and the next startAnim wraps it to 0 on its first
     * step.
     */
    public void stopAnim() {
        synchronized (mLock) {
            if (mAnimTask != null) {
                mAnimTask.cancel(true);
                mAnimTask = null;
            }
            mCurrentIndex = 3;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean resume;
        synchronized (mLock) {
            // A non-null task means the animation was running at detach, because detaching cancels
            // the task but keeps the reference.
            resume = mAnimTask != null;
        }
        if (resume) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (mLock) {
            // Cancelling with interruption stops the worker while off screen; the reference stays
            // set for onAttachedToWindow.
            if (mAnimTask != null) {
                mAnimTask.cancel(true);
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Uses the same paint settings as drawValuesString so the measured bounds match what is drawn.
     */
    protected int getTextWidth(String val) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(oneDipPx);
        mPaint.setTextSize(textSizePx);
        Rect bounds = new Rect();
        mPaint.getTextBounds(val, 0, val.length(), bounds);
        return bounds.width();
    }

    protected int getTextHeight(String val) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(oneDipPx);
        mPaint.setTextSize(textSizePx);
        Rect bounds = new Rect();
        mPaint.getTextBounds(val, 0, val.length(), bounds);
        return bounds.height();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        } else {
            mWidth = Dimens.dpToPx(getContext(), 60);
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = Dimens.dpToPx(getContext(), 30);
        } else {
            mHeight = heightSize;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    private class AnimTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            while (!isCancelled()) {
                try {
                    // cancel(true) interrupts this sleep; the exception is caught and the loop
                    // condition then sees the cancellation and exits.
                    Thread.sleep(300);
                    synchronized (mLock) {
                        // Re-checked under the lock, so a task cancelled by stopAnim during the
                        // sleep cannot overwrite the index stopAnim sets.
                        if (isCancelled()) {
                            break;
                        }
                        mCurrentIndex++;
                        if (mCurrentIndex > 2) {
                            mCurrentIndex = 0;
                        }
                    }
                    // invalidate must run on the UI thread, so the redraw is posted to the view's
                    // queue.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
