/*
 * Item decoration that puts even gaps between grid cells. getItemOffsets shares one gap width
 * across the columns of a row and puts a gap above every row but the first. onDraw paints the
 * space reserved around each visible child. The span count comes from a GridLayoutManager; any
 * other manager counts as one column. The dp width is converted to px on each call, using the
 * RecyclerView's resources.
 */
package com.obvetec.school.module.work_study.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid (none on the outer edges), painted in a colour.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final float mSpaceDp;
    private final Paint mPaint = new Paint();

    /**
     * @param spaceDp width of a gap in dp
     * @param color   colour the gaps are painted in (e.g. -1, white)
     */
    public GridItemDecoration(int spaceDp, int color) {
        mSpaceDp = spaceDp;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private int space(RecyclerView parent) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSpaceDp,
                parent.getResources().getDisplayMetrics()));
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view being removed can have no adapter position; it then gets no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = spanCount(parent);
        int space = space(parent);
        // Treats every item as one cell wide, so the column is the position's index within its
        // row.
        int column = position % spanCount;
        // Each cell gives up the same total width, so the columns stay equally wide.
        outRect.left = column * space / spanCount;
        // Example: 3 columns with a 12px gap give left/right of 0/8, 4/4 and 8/0, so each cell
        // loses 8px and neighbours add up to 12.
        outRect.right = space - (column + 1) * space / spanCount;
        // Only the first spanCount positions form the first row, which gets no top gap.
        outRect.top = position >= spanCount ? space : 0;
        outRect.bottom = 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) {
            return;
        }
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // These bounds include the decoration's offsets, so the area between them and the
            // child's own edges is the gap.
            manager.getDecoratedBoundsWithMargins(child, bounds);
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            // The left and right strips span the full height, and the top and bottom strips lie
            // between them, so no area is painted twice.
            c.drawRect(bounds.left, bounds.top, left, bounds.bottom, mPaint);
            c.drawRect(right, bounds.top, bounds.right, bounds.bottom, mPaint);
            c.drawRect(left, bounds.top, right, top, mPaint);
            c.drawRect(left, bottom, right, bounds.bottom, mPaint);
        }
    }
}
