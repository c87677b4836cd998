/*
 * A single-row picker that spreads seven color swatches and an undo button evenly across its width
 * and places three centered brush-size dots in the same space. showColor, showSizeType and hideAll
 * choose which group shows: children stay attached and are only switched between VISIBLE and
 * INVISIBLE. Each group keeps its selection as an index, shows it through the child views'
 * selected state, and reports it to one OnEventListener. A click on the last color cell reports
 * undo instead of a color. The children are built once in the constructor; onMeasure records the
 * widest child, and onLayout uses that width to space the color row.
 */
package com.obvetec.sdk.doodle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class PickerColorPlaneView extends ViewGroup {

    /**
     * Swatch colors in display order; index 2 is the default selection.
     */
    private static final int[] colors = {0xFFFFFFFF, 0xFF000000, 0xFFF5320F, 0xFFFEBB48, 0xFF04B10A, 0xFF187BFD, 0xFF8B51F6};
    /**
     * One cell per color plus a trailing undo cell, which makes 8 cells. onLayout divides the free
     * width into columnCount - 1 gaps.
     */
    private final int columnCount = colors.length + 1;
    private final int sizeTypeCount = 3;

    /**
     * All 8 color-row cells, including undo; colorViews holds each cell's inner image at the same
     * index.
     */
    private final List<View> colorParentViews = new ArrayList<>();
    private final List<ImageView> colorViews = new ArrayList<>();
    private final List<View> sizeTypeViews = new ArrayList<>();

    /**
     * Width of the widest measured child. onMeasure sets it and onLayout reads it to compute the
     * spacing.
     */
    private int itemWidth = 0;
    /**
     * Index into colors of the selected swatch, or -1 before the default has been applied.
     */
    private int mColorSelectIndex = -1;
    private int mSizeTypeSelectIndex = -1;
    private OnEventListener onEventListener;

    public interface OnEventListener {
        void onColorChanged(int color);

        void onUndoClick();

        void onSizeTypeChanged(int sizeTypeIndex);
    }

    public PickerColorPlaneView(Context context) {
        this(context, null);
    }

    public PickerColorPlaneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerColorPlaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Measures each child against its fixed LayoutParams size, with no padding subtracted, and
     * keeps the largest measured width in itemWidth. The view itself takes the size from each spec
     * whatever the spec's mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemWidth = 0;
        for (View item : colorParentViews) {
            item.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, item.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, item.getLayoutParams().height));
            itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
        }
        for (View item : sizeTypeViews) {
            item.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, item.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, item.getLayoutParams().height));
            itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
        }

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }


    /**
     * Only the first colors.length cells are toggled here and in the two methods below, so the
     * undo cell at the last index stays visible in every mode, including hideAll.
     */
    public void showColor() {
        for (int i = 0; i < colors.length; i++) {
            colorParentViews.get(i).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < sizeTypeViews.size(); i++) {
            sizeTypeViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    public void showSizeType() {
        for (int i = 0; i < colors.length; i++) {
            colorParentViews.get(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < sizeTypeViews.size(); i++) {
            sizeTypeViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    public void hideAll() {
        for (int i = 0; i < colors.length; i++) {
            colorParentViews.get(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < sizeTypeViews.size(); i++) {
            sizeTypeViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears any existing children and lists, then builds the color row before the size row, so
     * the color cells come first in child order. The defaults are applied while onEventListener is
     * still null, so they fire no callbacks.
     */
    private void initView() {
        mColorSelectIndex = -1;
        removeAllViews();
        colorParentViews.clear();
        colorViews.clear();
        sizeTypeViews.clear();

        //初始化颜色
        initColorView();

        //初始化大小
        initSizeTypeView();

        //默认选择颜色
        setSelectColorIndex(2);
        //默认选择大小
        setSelectSizeTypeIndex(0);

        showColor();
    }

    private void initColorView() {
        // Maps the clicked cell back to its index. The last index reports undo and leaves the
        // color selection unchanged; any other index selects that swatch.
        OnClickListener onItemClickListener = v -> {
            int index = colorParentViews.indexOf(v);
            if (index == -1) return;
            if (index == (columnCount - 1)) {
                if (onEventListener != null) {
                    onEventListener.onUndoClick();
                }
            } else {
                setSelectColorIndex(index);
            }
        };

        for (int i = 0; i < columnCount; i++) {
            FrameLayout parentView = new FrameLayout(getContext());
            // Each cell is a 23 dp frame; the 18 dp image is centered inside it and grows to 20 dp
            // while selected.
            parentView.setLayoutParams(new ViewGroup.LayoutParams(Dimens.dpToPx(getContext(), 23), Dimens.dpToPx(getContext(), 23)));
            parentView.setOnClickListener(onItemClickListener);
            colorParentViews.add(parentView);

            ImageView colorView = new ImageView(getContext());
            colorView.setLayoutParams(createItemLayoutParams(Dimens.dpToPx(getContext(), 18), Dimens.dpToPx(getContext(), 18)));
            // Only the last cell gets the undo icon; every other cell gets a stateful color
            // circle.
            if (i < (columnCount - 1)) {
                colorView.setImageDrawable(createColorDrawable(getContext(), colors[i]));
            } else {
                colorView.setImageResource(R.drawable.angelia_doodle_ic_undo);
            }
            parentView.addView(colorView);
            colorViews.add(colorView);

            addView(parentView);
        }
    }

    private void initSizeTypeView() {
        OnClickListener onClickListener = v -> {
            int index = sizeTypeViews.indexOf(v);
            if (index == -1) return;
            setSelectSizeTypeIndex(index);
        };

        for (int i = 0; i < sizeTypeCount; i++) {
            FrameLayout parentView = new FrameLayout(getContext());
            parentView.setLayoutParams(new ViewGroup.LayoutParams(Dimens.dpToPx(getContext(), 23), Dimens.dpToPx(getContext(), 23)));
            parentView.setOnClickListener(onClickListener);
            sizeTypeViews.add(parentView);

            ImageView sizeTypeView = new ImageView(getContext());
            // The dot diameter grows by 3 dp per index, giving 6, 9 and 12 dp inside the same 23
            // dp frame.
            sizeTypeView.setLayoutParams(createItemLayoutParams(Dimens.dpToPx(getContext(), 6 + 3 * i), Dimens.dpToPx(getContext(), 6 + 3 * i)));
            sizeTypeView.setImageDrawable(createSizeTypeDrawable());
            parentView.addView(sizeTypeView);

            addView(parentView);
        }
    }


    /**
     * Returns 0 only while no swatch is selected; otherwise returns the ARGB value from colors.
     */
    public int getSelectColor() {
        if (mColorSelectIndex == -1) {
            return 0;
        }
        return colors[mColorSelectIndex];
    }

    /**
     * The index must be below colors.length because colors[index] is read for the callback; clicks
     * on the undo cell never reach this method. The old image shrinks back to 18 dp before the new
     * one grows to 20 dp, and setSelected switches each circle to the matching drawable state.
     */
    private void setSelectColorIndex(int index) {
        if (mColorSelectIndex == index) {
            return;
        }
        if (mColorSelectIndex != -1) {
            ImageView view = this.colorViews.get(mColorSelectIndex);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = Dimens.dpToPx(getContext(), 18);
            layoutParams.height = Dimens.dpToPx(getContext(), 18);
            view.setLayoutParams(layoutParams);
            view.setSelected(false);
        }

        ImageView view = this.colorViews.get(index);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = Dimens.dpToPx(getContext(), 20);
        layoutParams.height = Dimens.dpToPx(getContext(), 20);
        view.setLayoutParams(layoutParams);
        view.setSelected(true);

        mColorSelectIndex = index;

        if (onEventListener != null) {
            onEventListener.onColorChanged(colors[mColorSelectIndex]);
        }
    }

    /**
     * Selection is set on the frame, and ViewGroup passes the selected state to its children, so
     * the inner dot switches drawables. An index of -1 clears the selection and is still reported
     * to the listener.
     */
    private void setSelectSizeTypeIndex(int index) {
        if (mSizeTypeSelectIndex == index) {
            return;
        }
        if (mSizeTypeSelectIndex != -1) {
            this.sizeTypeViews.get(mSizeTypeSelectIndex).setSelected(false);
        }

        mSizeTypeSelectIndex = index;

        if (mSizeTypeSelectIndex != -1) {
            this.sizeTypeViews.get(mSizeTypeSelectIndex).setSelected(true);
        }

        if (onEventListener != null) {
            onEventListener.onSizeTypeChanged(mSizeTypeSelectIndex);
        }
    }

    /**
     * Centers the inner image within its 23 dp frame.
     */
    private ViewGroup.LayoutParams createItemLayoutParams(int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Splits the free width evenly between the 8 cells. For example, with a measured width of
        // 1000 px, no padding and itemWidth 46, the spacing is (1000 - 368) / 7 = 90 px after
        // integer division. Each cell is also centered vertically.
        final int itemSpacing = ((getMeasuredWidth() - getPaddingStart() - getPaddingEnd()) - itemWidth * columnCount) / (columnCount - 1);
        int currentLeft = getPaddingLeft();

        for (View childView : colorParentViews) {
            childView.layout(
                    currentLeft,
                    (getMeasuredHeight() / 2 - childView.getMeasuredHeight() / 2),
                    currentLeft + childView.getMeasuredWidth(),
                    (getMeasuredHeight() / 2 + childView.getMeasuredHeight() / 2));

            currentLeft += childView.getMeasuredWidth() + itemSpacing;
        }

        layoutSizeType();
    }

    /**
     * Lays out the middle dot first, because the two outer dots are positioned from its getLeft
     * and getRight. Each side dot sits 31.5 dp outside the middle dot's edges, and all three are
     * centered vertically.
     */
    private void layoutSizeType() {
        int centerX = getMeasuredWidth() / 2;

        View childView = sizeTypeViews.get(1);
        childView.layout(
                centerX - childView.getMeasuredWidth() / 2,
                (getMeasuredHeight() / 2 - childView.getMeasuredHeight() / 2),
                centerX + childView.getMeasuredWidth() / 2,
                (getMeasuredHeight() / 2 + childView.getMeasuredHeight() / 2));

        int space = Dimens.dpToPx(getContext(), 31.5f);

        childView = sizeTypeViews.get(0);
        childView.layout(
                sizeTypeViews.get(1).getLeft() - space - childView.getMeasuredWidth(),
                (getMeasuredHeight() / 2 - childView.getMeasuredHeight() / 2),
                sizeTypeViews.get(1).getLeft() - space,
                (getMeasuredHeight() / 2 + childView.getMeasuredHeight() / 2));

        childView = sizeTypeViews.get(2);
        childView.layout(
                sizeTypeViews.get(1).getRight() + space,
                (getMeasuredHeight() / 2 - childView.getMeasuredHeight() / 2),
                sizeTypeViews.get(1).getRight() + space + childView.getMeasuredWidth(),
                (getMeasuredHeight() / 2 + childView.getMeasuredHeight() / 2));
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    private static Drawable createColorDrawable(Context context, int color) {
        StateListDrawable drawable = new StateListDrawable();

        GradientDrawable checkedColorDrawable = new GradientDrawable();
        checkedColorDrawable.setColor(color);
        checkedColorDrawable.setShape(GradientDrawable.OVAL);
        // The selected entry is added first because StateListDrawable uses the first state set
        // that matches, and a selected view is normally also enabled. The two entries differ only
        // in stroke width, 3 dp against 2 dp.
        checkedColorDrawable.setStroke(Dimens.dpToPx(context, 3), 0xffffffff);
        drawable.addState(new int[]{android.R.attr.state_selected}, checkedColorDrawable);

        GradientDrawable defColorDrawable = new GradientDrawable();
        defColorDrawable.setColor(color);
        defColorDrawable.setShape(GradientDrawable.OVAL);
        defColorDrawable.setStroke(Dimens.dpToPx(context, 2), 0xffffffff);
        drawable.addState(new int[]{android.R.attr.state_enabled}, defColorDrawable);

        return drawable;
    }

    private static Drawable createSizeTypeDrawable() {
        StateListDrawable drawable = new StateListDrawable();

        GradientDrawable checkedColorDrawable = new GradientDrawable();
        // The selected dot is filled with an accent color and unselected dots are white; entries
        // are added in the same first-match order as the color drawable.
        checkedColorDrawable.setColor(0xfffdd10c);
        checkedColorDrawable.setShape(GradientDrawable.OVAL);
        drawable.addState(new int[]{android.R.attr.state_selected}, checkedColorDrawable);

        GradientDrawable defColorDrawable = new GradientDrawable();
        defColorDrawable.setColor(0xffffffff);
        defColorDrawable.setShape(GradientDrawable.OVAL);
        drawable.addState(new int[]{android.R.attr.state_enabled}, defColorDrawable);

        return drawable;
    }
}
