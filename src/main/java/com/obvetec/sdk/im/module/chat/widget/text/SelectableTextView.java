/*
 * Extends AppCompatTextView to handle both tappable spans and text selection. A wrapper click
 * listener and a wrapper long-click listener are always installed, and the app's own listeners are
 * held behind them. Each touch-down clears the intercept flag, and a tapped
 * SelectableClickableSpan can set it again, so a view-level click listener stays silent when a
 * link handled the tap. A long press marks every SelectableClickableSpan in the text so that the
 * span click on release knows it followed a long press. The view reports itself as focused and
 * ignores focus and window-focus losses, and it shows the highlight color only while a finger is
 * down.
 */
package com.obvetec.sdk.im.module.chat.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class SelectableTextView extends AppCompatTextView {

    /**
     * The single attribute read in initView; its value sits at index 0 of the TypedArray.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.textColorHighlight
    };

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mLongClickListener;

    /**
     * Set during a gesture by the tapped span through setInterceptClick. It is cleared on every
     * ACTION_DOWN.
     */
    private boolean mInterceptClick;

    /**
     * The highlight color to restore on touch-down. The superclass value is cleared to 0 whenever
     * a touch ends.
     */
    @ColorInt
    private int mHighlightColor;

    public SelectableTextView(Context context) {
        super(context);
        mHighlightColor = 0;
        initView(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHighlightColor = 0;
        initView(context, attrs);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHighlightColor = 0;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // LinkMovementMethod is what routes taps to the ClickableSpans in the text.
        setMovementMethod(LinkMovementMethod.getInstance());
        if (!isFocusable()) {
            setFocusable(true);
        }
        if (!isFocusableInTouchMode()) {
            setFocusableInTouchMode(true);
        }
        // Focus is claimed at construction. Together with the focus overrides below, the view
        // keeps behaving as focused.
        requestFocus();
        requestFocusFromTouch();
        // The wrappers are installed at once, so the intercept and long-press handling work even
        // if the app never sets its own listeners.
        super.setOnClickListener(wrapperClickListener);
        super.setOnLongClickListener(wrapperLongClickListener);
        if (null == attrs) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        // If the layout does not set textColorHighlight, this is 0, and no highlight is shown even
        // while touching.
        mHighlightColor = typedArray.getColor(0, 0);
        typedArray.recycle();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The app's listener is stored rather than passed on, so the wrapper stays in place and
        // can still suppress clicks.
        mOnClickListener = l;
        super.setOnClickListener(wrapperClickListener);
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        mLongClickListener = l;
        super.setOnLongClickListener(wrapperLongClickListener);
    }

    @Override
    public void setHighlightColor(@ColorInt int color) {
        // This records the color so dispatchTouchEvent can restore it on the next touch-down,
        // after a release has zeroed it.
        mHighlightColor = color;
        super.setHighlightColor(color);
    }

    @Override
    public void setTextIsSelectable(boolean selectable) {
        super.setTextIsSelectable(selectable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // A loss of window focus never reaches TextView, so its focus-loss handling is skipped.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This resets the flag left by the previous gesture, so only a span tapped in this
                // gesture can suppress the view's click.
                setInterceptClick(false);
                super.setHighlightColor(mHighlightColor);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Setting the color to 0 hides the selection or link highlight once the finger
                // lifts or the gesture is cancelled.
                super.setHighlightColor(0);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only focus gains are forwarded. A loss is dropped, which matches isFocused below always
        // returning true.
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    void setInterceptClick(boolean interceptClick) {
        mInterceptClick = interceptClick;
    }

    private final OnClickListener wrapperClickListener = new WrapperClickListener();
    private class WrapperClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The app's click listener is skipped when none was set, or when a tapped span asked
            // to intercept this gesture.
            if (null == mOnClickListener) {
                return;
            }
            if (mInterceptClick) {
                return;
            }
            mOnClickListener.onClick(v);
        }
    }

    private final OnLongClickListener wrapperLongClickListener = new WrapperLongClickListener();
    private class WrapperLongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            CharSequence charSequence = getText();
            // Only a SpannableString is searched. Text held as another Spanned type gets no
            // long-press marks.
            if (charSequence instanceof SpannableString) {
                SpannableString spannableString = (SpannableString) charSequence;
                SelectableClickableSpan[] spans = spannableString.getSpans(0, spannableString.length(),
                        SelectableClickableSpan.class);
                if (null != spans) {
                    for (SelectableClickableSpan span : spans) {
                        // Every span is marked, not just the one under the finger. Each span
                        // clears its own mark on its next click.
                        span.inLongClick();
                    }
                }
            }
            if (null != mLongClickListener) {
                return mLongClickListener.onLongClick(v);
            }
            // Returning false when the app set no long-click listener leaves the long press
            // unconsumed.
            return false;
        }
    }


}
