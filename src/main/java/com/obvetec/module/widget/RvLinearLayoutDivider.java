package com.obvetec.module.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap between the items of a list laid out by a LinearLayoutManager (below each item in a
 * vertical list, right of it in a horizontal one), none after the last item. The list's
 * background shows through the gap.
 */
public class RvLinearLayoutDivider extends RecyclerView.ItemDecoration {

    private final int dividerHeight;

    private RvLinearLayoutDivider(Builder builder) {
        this.dividerHeight = builder.dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            outRect.set(0, 0, dividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    public static class Builder {

        private int dividerHeight;

        /**
         * @param dividerHeight size of the gap in pixels
         */
        public Builder dividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            return this;
        }

        public RvLinearLayoutDivider create() {
            return new RvLinearLayoutDivider(this);
        }
    }
}
