/*
 * Lays children out row by row in a fixed number of equal-width columns, separated by column and
 * row gaps. onMeasure derives one cell width from the available width and gives each child that
 * width as its parent limit. It then sums each row's tallest child plus the gaps between rows.
 * onLayout recomputes the same cell width to step across columns and uses each row's tallest child
 * to move down. The setters store new values and request a new layout pass.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SimpleGridLayout extends ViewGroup {
    private int columnCount = 5;
    /**
     * Gaps are raw pixels, 10 by default. columnCount must be above 0, because both passes use it
     * as a divisor and a modulus.
     */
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
    public void setColumnCount(int columnCount){
        this.columnCount = columnCount;
        requestLayout();
    }

    public void setRowInterval(int rowInterval){
        this.rowInterval = rowInterval;
        requestLayout();
    }
    public void setColumnInterval(int columnInterval){
        this.columnInterval = columnInterval;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec) -
                getPaddingLeft() - getPaddingRight();
        // Example: width 400, no padding, 5 columns and gap 10 give (400 - 4*10)/5 = 72. Any
        // remainder of the division stays empty at the right.
        int size = (parentWidthSize - (columnCount-1)*columnInterval)/columnCount ;
        int cellWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        final int count = getChildCount();
        int lineHeight = 0;
        int height = 0;
        for(int i = 0; i < count; i++){
            View view = getChildAt(i);
            // Through getChildMeasureSpec, a MATCH_PARENT child gets exactly the cell width, a
            // WRAP_CONTENT child at most the cell width, and a fixed-size child its own value.
            // Heights are measured the same way against the parent's height spec.
            view.measure(getChildMeasureSpec(cellWidthMeasureSpec, 0, view.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, view.getLayoutParams().height));
            if(i%columnCount == 0){
                lineHeight = view.getMeasuredHeight();
            }else{
                lineHeight = Math.max(lineHeight,view.getMeasuredHeight());
            }
            // The last child closes its row without a trailing gap and skips the row-end check, so
            // a full last row is not added twice. For example, 7 children in 5 columns give
            // row1+10+row2, while 5 children give row1 only.
            if(i == count -1){
                height += lineHeight;
                continue;
            }
            if(i % columnCount == columnCount-1){
                height += lineHeight+rowInterval;
            }
        }
        // The width is the spec size whatever its mode. With no children, the height is only the
        // vertical padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),height+getPaddingTop()+getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int currentX = getPaddingLeft();
        int currentY = getPaddingTop();
        int maxY = 0;
        int count = getChildCount();
        for(int j = 0;j < count;j++){
            View view = getChildAt(j);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int childRight = currentX+childWidth;
            // Each child gets its measured size at the cell's left edge, so a child narrower than
            // the cell leaves space on its right.
            view.layout(currentX,currentY,childRight,currentY+childHeight);
            if(j%columnCount == 0){
                maxY = childHeight;
            }else{
                maxY = Math.max(maxY,childHeight);
            }
            if(j % columnCount == columnCount-1){
                // At the last column, move down by the row's tallest child plus the row gap, and
                // return to the left padding.
                currentY += rowInterval+maxY;
                currentX = getPaddingLeft();
            }else{
                // X advances by the cell size, not each child's own width. Children are
                // top-aligned within their row.
                currentX +=columnInterval + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (columnCount-1)*columnInterval)/columnCount;
            }
        }
    }

}
