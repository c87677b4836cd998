/*
 * Keeps a single line of text within the view's width by shrinking its pixel size in 1px steps,
 * starting from the largest size it was given and stopping at a floor. Text changes, width changes
 * and explicit size changes each rerun the fit. Every fit restarts from mMaxTextSize, so shorter
 * text grows back. The mFitting flag tells the view's own size changes apart from a caller's.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line TextView that shrinks its text until it fits the width, never below a third of the
 * size it was given (and at least 8sp), and grows back when the text gets shorter.
 */
public class AutoFitTextView extends AppCompatTextView {

    /**
     * Floor in sp, converted to px on each fit; the larger of this and a third of the maximum
     * wins.
     */
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /** The size set from XML or code, in px; fitting never goes above it. */
    private float mMaxTextSize;
    private final TextPaint mMeasurePaint = new TextPaint();
    /**
     * True only while fit applies its own size, so setTextSize does not take the shrunk size as
     * the new maximum.
     */
    private boolean mFitting;

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captures the size the super constructor applied from XML or style.
        mMaxTextSize = getTextSize();
        setMaxLines(1);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // A caller's size becomes the new ceiling, and the text is refitted against it.
        if (!mFitting) {
            mMaxTextSize = getTextSize();
            fit(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fit(w);
        }
    }

    private void fit(int viewWidth) {
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0, and a text change during the super constructor comes
        // before mMaxTextSize is set, so both cases return without measuring.
        if (available <= 0 || mMaxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        // Example: a 48px maximum at 3px per sp gives max(16, 24) = 24px as the floor.
        float min = Math.max(mMaxTextSize / 3f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        float size = mMaxTextSize;
        // The view's paint is copied so the typeface matches, and trial sizes never touch the
        // drawn text.
        mMeasurePaint.set(getPaint());
        mMeasurePaint.setTextSize(size);
        while (size > min && mMeasurePaint.measureText(text) > available) {
            // Example: text too wide at 48px is tried at 47, 46 and so on until it fits or reaches
            // the floor; the clamp stops the last step below it.
            size = Math.max(min, size - 1f);
            mMeasurePaint.setTextSize(size);
        }
        // An unchanged size is not set again, which avoids a needless relayout.
        if (size != getTextSize()) {
            mFitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mFitting = false;
        }
    }
}
