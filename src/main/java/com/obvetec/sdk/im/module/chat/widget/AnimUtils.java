/*
 * Expands and collapses a view by animating its layout-params height. openAnim measures the view's
 * natural height, makes it visible and grows it from 0 over 300 ms. closeAnim shrinks it from its
 * last measured height to 0 linearly over 500 ms, then hides it with GONE. Both return the
 * animator after starting it.
 */
package com.obvetec.sdk.im.module.chat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class AnimUtils {


    public static ValueAnimator openAnim(View v) {
        int measureHeight = 0;
        int measureWidth = 0;
        // UNSPECIFIED specs ignore the 0 sizes and measure the content height without parent
        // limits; a view whose content measures 48 px animates from 0 to 48.
        v.measure(View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.UNSPECIFIED));
        // 得到测量的高
        int mHiddenViewMeasuredHeight = v.getMeasuredHeight();
        // Made visible before animating, so the growing height is drawn from the first frame.
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = createDropAnimator(v, 0, mHiddenViewMeasuredHeight);
        valueAnimator.start();
        return valueAnimator;
    }

    public static ValueAnimator closeAnim(final View v) {
        // Uses the height from the last measure or layout pass as the starting point.
        int mHiddenViewMeasuredHeight = v.getMeasuredHeight();
        ValueAnimator valueAnimator = createDropAnimator(v, mHiddenViewMeasuredHeight, 0);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Replaces the 300 ms set in createDropAnimator.
        valueAnimator.setDuration(500);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * Each frame writes the animated Integer into layoutParams.height, so the view must already
     * have layout params, for example from being attached to a parent.
     */
    private static ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = Integer.parseInt(value.toString());
                v.setLayoutParams(layoutParams);
            }
        });
        return valueAnimator;
    }
}
