package com.obvetec.sdk.im.module.chat.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose height always equals its measured width, for grid cells.
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
