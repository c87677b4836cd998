/*
 * On/off switch drawn in code. The state lives in mChecked, while mKnobPosition, from 0 to 1,
 * places the knob and blends the track between the off grey and the primary colour. A touch
 * reaches performClick through onTouchEvent, which flips mChecked at once, animates mKnobPosition
 * over 150ms and notifies the listener. setCheck sets both fields directly and cancels any slide
 * in progress.
 */
package com.obvetec.school.module.work_study.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obvetec.school.R;
import com.obvetec.sdk.base.utils.Dimens;

/**
 * On/off switch drawn as a rounded track with a white knob. A tap flips it and reports the new
 * state to the OnChangedListener; setCheck changes the state without reporting it.
 */
public class SwitchButton extends View {

    private static final int WIDTH_DP = 46;
    private static final int HEIGHT_DP = 26;

    /**
     * One paint serves both track and knob; its colour is set before each shape.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mOnColor;
    private final int mOffColor = Color.rgb(0xE5, 0xE5, 0xE5);
    private boolean mChecked;
    /** 0 = knob at the off end, 1 = at the on end. */
    private float mKnobPosition;
    /**
     * Kept so that a new tap or setCheck can cancel a slide still in progress, which would
     * otherwise keep writing mKnobPosition.
     */
    private ValueAnimator mAnimator;
    private OnChangedListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOnColor = ContextCompat.getColor(context, R.color.colorPrimary);
        setClickable(true);
    }

    /**
     * Sets the state at once, without notifying the listener.
     */
    public void setCheck(boolean checked) {
        if (mAnimator != null) {
            // Cancelled first so that a running slide cannot move the knob away from the state set
            // here.
            mAnimator.cancel();
        }
        mChecked = checked;
        mKnobPosition = checked ? 1f : 0f;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Dimens.dpToPx(getContext(), WIDTH_DP) + getPaddingLeft() + getPaddingRight();
        int height = Dimens.dpToPx(getContext(), HEIGHT_DP) + getPaddingTop() + getPaddingBottom();
        // Asks for 46x26dp plus padding; resolveSize keeps that unless the parent's spec caps or
        // fixes it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track ends are half circles of this radius.
        float radius = height / 2f;
        mRect.set(left, top, left + width, top + height);
        mPaint.setColor(blend(mOffColor, mOnColor, mKnobPosition));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Example: a 78px high track gives an inset of 6.24px and a knob radius of 32.76px,
        // leaving a ring of track colour around the knob.
        float inset = Math.max(1f, height * 0.08f);
        // The knob centre runs from left + radius to left + width - radius. Example: with width
        // 138 and radius 39, it moves from 39 to 99.
        float cx = left + radius + (width - 2 * radius) * mKnobPosition;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }

    private static int blend(int from, int to, float f) {
        // Interpolates each channel linearly, so f = 0.5 gives the midpoint colour; the result is
        // always opaque.
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled switch ignores touches and returns false.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only the up event flips the switch, so each tap flips it once, and a finger lifted
            // outside the view still flips it.
            performClick();
        }
        // Consuming the down event is needed to receive the up event.
        return true;
    }

    /**
     * Flips the state with a short slide and reports the new state.
     */
    @Override
    public boolean performClick() {
        // The super call fires the click listener and the accessibility event before the flip.
        super.performClick();
        mChecked = !mChecked;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The slide starts from the current knob position, so a tap during a slide turns it back
        // smoothly.
        mAnimator = ValueAnimator.ofFloat(mKnobPosition, mChecked ? 1f : 0f);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(animation -> {
            mKnobPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
        // The listener hears the new state at once, before the slide ends.
        if (mListener != null) {
            mListener.OnChanged(this, mChecked);
        }
        return true;
    }

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }
}
