/*
 * Arranges its children in a grid of columnCount equal-width columns, filled left to right, with a
 * new row after each full row. onMeasure gives every child the same exact column width, then adds
 * up the height of each row (its tallest child) plus the row gaps to get its own height. onLayout
 * walks the children in the same order and recomputes the column step from the measured width, so
 * both passes must keep the same row and column rules. The setters change the shared spacing
 * fields and ask for a new layout pass.
 */
package com.obvetec.sdk.im.module.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * <pre>
 *     desc   : 简单网格布局
 * </pre>
 */
public class SimpleGridLayout extends ViewGroup {
    private int columnCount = 5;

    private int rowInterval = 10;

    private int columnInterval = 10;

    public SimpleGridLayout(Context context) {
        super(context);
    }

    public SimpleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        requestLayout();
    }

    public void setRowInterval(int rowInterval) {
        this.rowInterval = rowInterval;
        requestLayout();
    }

    public void setColumnInterval(int columnInterval) {
        this.columnInterval = columnInterval;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int layoutWidth = selfWidth - getPaddingLeft() - getPaddingRight();
        // Gaps sit only between columns. With 500px of inner width, 5 columns and a 10px gap, each
        // column is (500 - 4*10)/5 = 92px. Integer division drops any remainder at the right edge.
        int childWidth = (layoutWidth - (columnCount - 1) * columnInterval) / columnCount;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeight = 0;
        int selfHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // padding is already taken out of childWidthMeasureSpec
            child.measure(getChildMeasureSpec(childWidthMeasureSpec, 0, child.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            // The first child of a row resets the running height and later children can only raise
            // it, so a row is as tall as its tallest child.
            if (i % columnCount == 0) {
                childHeight = child.getMeasuredHeight();
            } else {
                childHeight = Math.max(childHeight, child.getMeasuredHeight());
            }
            // The last child closes its row without a trailing gap, even when it also fills the
            // last column. For example, 7 children in 5 columns add h(row0) + 10 at i = 4 and
            // h(row1) at i = 6. With no children the height is just the padding.
            if (i == childCount - 1) {
                selfHeight += childHeight;
            } else if (i % columnCount == columnCount - 1) {
                selfHeight += childHeight + rowInterval;
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                selfHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startL = getPaddingLeft();
        int startT = getPaddingTop();
        int l1 = startL;
        int t1 = startT;
        int rowHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(l1, t1, l1 + child.getMeasuredWidth(), t1 + child.getMeasuredHeight());
            if (i % columnCount == 0) {
                rowHeight = child.getMeasuredHeight();
            } else {
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            if (i % columnCount == columnCount - 1) {
                t1 += rowHeight + rowInterval;
                l1 = startL;
            } else {
                // Steps one column width plus the gap, the same 92 + 10 = 102px as in onMeasure.
                // Each child sits at the top of its row at its measured size.
                l1 += (getMeasuredWidth() - startL - getPaddingRight() - (columnCount - 1) * columnInterval) / columnCount + columnInterval;
            }
        }
    }
}
