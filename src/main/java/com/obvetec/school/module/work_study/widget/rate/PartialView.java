/*
 * Shows one star as two image views stacked in a frame, an empty star under a filled one, with
 * exactly one visible at a time; a new star starts empty. Both images get their size from
 * starParams, so changing the width or height rebuilds the layout params of both. The filled and
 * empty drawables are set separately and each is given its own copy when the drawable can make
 * one.
 */
package com.obvetec.school.module.work_study.widget.rate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One star of a StarRateView: an empty and a filled image stacked, only one of them shown. Its tag
 * is its position (1-based) in the rate view.
 */
public class PartialView extends FrameLayout {

    private final ImageView mFilledView;
    private final ImageView mEmptyView;
    private int mStarWidth;
    private int mStarHeight;

    public PartialView(Context context, int partialViewId, int starWidth, int starHeight, int padding) {
        super(context);
        // The position is stored as a boxed Integer tag.
        setTag(partialViewId);
        mStarWidth = starWidth;
        mStarHeight = starHeight;
        setPadding(padding, padding, padding, padding);
        mEmptyView = new ImageView(context);
        mEmptyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mEmptyView, starParams());
        mFilledView = new ImageView(context);
        mFilledView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mFilledView, starParams());
        setEmpty();
    }

    private LayoutParams starParams() {
        // A size of zero or less falls back to WRAP_CONTENT, letting the drawable decide.
        int width = mStarWidth > 0 ? mStarWidth : LayoutParams.WRAP_CONTENT;
        int height = mStarHeight > 0 ? mStarHeight : LayoutParams.WRAP_CONTENT;
        return new LayoutParams(width, height, Gravity.CENTER);
    }

    public void setFilledDrawable(Drawable drawable) {
        // Each star gets its own copy, so drawable state is not shared between stars.
        mFilledView.setImageDrawable(drawable.getConstantState() == null ? drawable
                : drawable.getConstantState().newDrawable().mutate());
    }

    /**
     * A drawable without a constant state is used as given, not copied.
     */
    public void setEmptyDrawable(Drawable drawable) {
        mEmptyView.setImageDrawable(drawable.getConstantState() == null ? drawable
                : drawable.getConstantState().newDrawable().mutate());
    }

    public void setFilled() {
        mFilledView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps both images in layout, so switching between empty and
        // filled does not change the star's size.
        mEmptyView.setVisibility(INVISIBLE);
    }

    public void setEmpty() {
        mFilledView.setVisibility(INVISIBLE);
        mEmptyView.setVisibility(VISIBLE);
    }

    public void setStarWidth(int starWidth) {
        mStarWidth = starWidth;
        mFilledView.setLayoutParams(starParams());
        mEmptyView.setLayoutParams(starParams());
    }

    public void setStarHeight(int starHeight) {
        mStarHeight = starHeight;
        mFilledView.setLayoutParams(starParams());
        mEmptyView.setLayoutParams(starParams());
    }
}
