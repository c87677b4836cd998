/*
 * Spaces RecyclerView grid items so that each column takes an equal share of the horizontal gap.
 * Every row after the first gets vGap above it.
 */
package com.obvetec.sdk.im.module.chat.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleGridItemDecoration extends RecyclerView.ItemDecoration {
    public final int hGap; //水平的间距
    public final int vGap; //垂直的间距
    public final int spanCount; //一行展示的数量

    public SimpleGridItemDecoration(int hGap, int vGap, int spanCount) {
        this.hGap = hGap;
        this.vGap = vGap;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A zero or negative span would divide by zero below, so no offsets are set.
        if (spanCount <= 0) {
            return;
        }
        int itemPosition = parent.getChildAdapterPosition(view);
        int row = itemPosition / spanCount;
        int column = itemPosition % spanCount;
        // Example with hGap 30 and spanCount 3: column 0 gets left 0 and right 20, column 1 gets
        // 10 and 10, and column 2 gets 20 and 0. Each inner gap is 30 and the outer edges stay
        // flush.
        outRect.left = (int) (column * 1F * hGap /spanCount);
        outRect.right = (int) ((hGap - (column + 1) * 1F * hGap /spanCount));
        if (row != 0) {
            outRect.top = vGap;
        }
    }
}
