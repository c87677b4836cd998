/*
 * Text view, centered by default, that runs a press animation when touched and a release animation
 * when the touch ends or is cancelled. Both animations come from resources, are loaded on first
 * need, are held in fields for reuse, and are limited to 80 ms.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvetec.sdk.base.R;

/**
 * Centered TextView that plays a press-down / release animation on touch.
 */
public class ButtonTextView extends AppCompatTextView {

    protected Animation mShowDownAnim;
    protected Animation mShowUpAnim;

    public ButtonTextView(Context context) {
        // Passes null attributes on to the two-argument constructor, so this path also ends in the
        // three-argument one that centers the text.
        this(context, null);
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        // Supplies the platform textViewStyle attribute as the default style, matching what a
        // plain TextView would use.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super so it overrides any gravity given in XML or the default style.
        setGravity(Gravity.CENTER);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Normal text-view handling runs first; its result is dropped and true is always returned,
        // so the view owns the whole gesture from ACTION_DOWN.
        super.onTouchEvent(event);

        // Masking removes pointer bits. Only down, up and cancel trigger animations; moves are
        // ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                showDownAnim();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showUpAnim();
                break;
        }
        return true;
    }


    private synchronized void showDownAnim() {
        if (mShowDownAnim == null) {
            mShowDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sdk_show_down);
            mShowDownAnim.setDuration(80);
            // The press animation's end state stays applied after 80 ms until the release
            // animation replaces it.
            mShowDownAnim.setFillAfter(true);
        }
        startAnimation(mShowDownAnim);
    }

    private synchronized void showUpAnim() {
        if (mShowUpAnim == null) {
            mShowUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sdk_show_up);
            mShowUpAnim.setDuration(80);
        }
        startAnimation(mShowUpAnim);
    }
}
