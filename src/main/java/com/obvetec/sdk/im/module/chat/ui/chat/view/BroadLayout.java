/*
 * Hosts at most one child, swapped by setChild, which clears all views before adding the new one.
 * onMeasure measures that child but reports its own size as the raw spec sizes, and onLayout pins
 * the child at the top-left at its measured size.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BroadLayout extends ViewGroup {

    private View child;

    public BroadLayout(Context context) {
        super(context);
    }

    public BroadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BroadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChild(View child) {
        // This is an identity check, so passing the current child again neither removes nor
        // re-adds it. Passing null just empties the layout.
        if (this.child == child) {
            return;
        }
        this.removeAllViews();
        this.child = child;
        if (child != null) {
            addView(child);
        }
    }

    public void setShow(boolean show) {
        // INVISIBLE counts as hidden, so setShow(false) on an INVISIBLE view returns here and
        // leaves it INVISIBLE, not GONE.
        if (show == (getVisibility() == View.VISIBLE)) {
            return;
        }
        if (show) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (child != null) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (child != null) {
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
