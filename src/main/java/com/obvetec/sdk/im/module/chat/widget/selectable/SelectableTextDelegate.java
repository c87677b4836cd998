/*
 * Lets the user select text in a TextView by dragging two popup handles. A single background color
 * span marks the selection, and each emoji in range gets a copy that paints the same color behind
 * it. showAllSelectText selects the whole text, places both handles against the WindowMeasurer
 * edges and calls onActiveMenu; destroy removes the listeners, spans and handles. While visible, a
 * scroll hides the handles and the next pre-draw schedules mShowSelectViewRunnable 150 ms later to
 * reposition them. Dragging a handle maps the finger to a text offset and swaps handle roles when
 * one handle crosses the other, with SelectionInfo holding the shared range.
 */
package com.obvetec.sdk.im.module.chat.widget.selectable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.obvetec.sdk.im.common.ActivityUtils;
import com.obvetec.sdk.doodle.Windows;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiSpan;

/**
 * 一些域值说明
 * <pre>
 *     cursor:    光标
 *     selection: 选择
 * </pre>
 */
public class SelectableTextDelegate {
    private static final String TAG = "CursorSelectable";

    /**
     * 默认的选择长度
     */
    private static final int DEFAULT_SELECTION_LENGTH = 1;

    /**
     * 显示的毫秒数
     */
    private static final int DEFAULT_SHOW_DURATION = 150;

    private final TextView mTextView;
    private final int mCursorColor;
    private final int mSelectedColor;
    private final int mCursorSize;
    /**
     * When true, init makes a long click call onStart and a plain click call onPause.
     */
    private final boolean enableAutoLifecycle;

    /**
     * Current range in character offsets, kept ordered by SelectionInfo.update; both handles and
     * the spans read it.
     */
    private final SelectionInfo mSelectionInfo = new SelectionInfo();

    /**
     * 选择范围的span信息
     */
    private SpanInfo spanInfo;

    /**
     * 选中控制点
     */
    private FloatCursor cursor1;

    /**
     * cursor1 is built as the left handle and cursor2 as the right one, but dragging can swap
     * their roles, so code picks a handle by isLeft(), not by field.
     */
    private FloatCursor cursor2;

    /**
     * 是否隐藏
     */
    private boolean isHide = true;

    /**
     * 是否再滚动时消失隐藏
     */
    private boolean isHideWhenScroll;

    /**
     * Kept as fields so destroy can remove these exact instances and showAllSelectText can add
     * them again.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    /**
     * Created lazily and reused; only getWindowMeasurer(true) refreshes its values.
     */
    private WindowMeasurer mWindowMeasurer;
    /**
     * Runs after scrolling settles. If the selection was hidden in the meantime it does nothing;
     * otherwise it re-measures, tears down if the view left the edges, or re-places the handles
     * and restores the menu, destroying when showCursor rejects the placement.
     */
    private final Runnable mShowSelectViewRunnable = () -> {
        if (isHide) return;

        if (getWindowMeasurer(true).isOverBound()) {
            destroy();
            return;
        }

        if (showCursor()) {
            onActiveMenu();
        } else {
            destroy();
        }
    };

    /**
     * With these int extremes, isOverBound compares against values the view cannot reach and show
     * rarely hides a handle, so edges are in effect unbounded until setCursorEdge is called.
     */
    private CursorEdge cursorEdge = new CursorEdge() {
        @Override
        public int getTopEdge() {
            return Integer.MIN_VALUE;
        }

        @Override
        public int getBottomEdge() {
            return Integer.MAX_VALUE;
        }
    };

    /**
     * cursorSize is the handle circle's diameter in pixels (radius is cursorSize / 2); init
     * registers the listeners right away.
     */
    public SelectableTextDelegate(@NonNull TextView textView, @ColorInt int cursorColor, @ColorInt int selectedColor, int cursorSize, boolean enableAutoLifecycle) {
        mTextView = textView;
        mCursorColor = cursorColor;
        mSelectedColor = selectedColor;
        mCursorSize = cursorSize;
        this.enableAutoLifecycle = enableAutoLifecycle;
        init();
    }

    /**
     * Reselects everything only when there is no selection or it is hidden, so a repeated long
     * press does not reset a selection the user has narrowed.
     */
    public void onStart() {
        if (spanInfo == null || isHide) {
            showAllSelectText();
        }
    }

    /**
     * 请在 onPause 调用此方法。
     */
    public void onPause() {
        // Clears the spans and hides the handles but keeps spanInfo, so isDestroy stays false and
        // the observers stay registered.
        resetSelectionInfo();
        hideSelectView();
    }

    /**
     * 获取页面上方的控制器
     */
    @NonNull
    public final Cursor getUpperCursor() {
        // The left-role handle always sits at the selection start, so it is the upper one;
        // EMPTY_CURSOR stands in once destroyed.
        if (cursor1 == null || cursor2 == null) return EMPTY_CURSOR;
        return cursor1.isLeft() ? cursor1 : cursor2;
    }

    public final void setCursorEdge(@NonNull CursorEdge cursorEdge) {
        // New edges take effect only at the next getWindowMeasurer(true) call; handles already
        // shown are not moved.
        this.cursorEdge = cursorEdge;
    }

    /**
     * 获取选中的文本
     */
    @NonNull
    public final String getSelectText() {
        if (spanInfo == null) {
            return "";
        }
        if (mSelectionInfo.mStart == mSelectionInfo.mEnd) {
            return "";
        }
        // The text may have shrunk since selection, so an end past its length yields "" instead of
        // letting subSequence throw.
        if (mSelectionInfo.mEnd > spanInfo.length()) return "";
        return spanInfo.mSpannable.subSequence(mSelectionInfo.mStart, mSelectionInfo.mEnd).toString();
    }

    /**
     * 是否是选中部分文本
     */
    public final boolean isPartialText() {
        if (spanInfo == null) return false;
        // Compares lengths only, so any selection shorter than the whole text counts as partial.
        return spanInfo.length() != mSelectionInfo.length();
    }

    public final void onParentScroll() {
        // Only the first scroll event while visible does work; the flag makes later ones no-ops
        // until onPreDraw clears it.
        if (isHideWhenScroll || isHide) return;
        isHideWhenScroll = true;
        // Drops any pending reshow so handles do not pop back mid-scroll.
        mTextView.removeCallbacks(mShowSelectViewRunnable);
        onInactiveMenu();
        dismissCursor();
    }

    public final void onPreDraw() {
        // Only the first draw after a scroll reschedules. Later scrolls set the flag again, so
        // handles come back 150 ms after the last scroll-then-draw pair.
        if (isHideWhenScroll) {
            isHideWhenScroll = false;
            postShowSelectView(DEFAULT_SHOW_DURATION);
        }
    }

    //===================================================================
    //区域——————————————————————— 对外非静态方法 ——————————————————————区域
    //===================================================================

    /**
     * 显示全选，请在 onStart 调用此方法。<p>
     * 注意：请确定 TextView 设置了文字再调用
     */
    public final void showAllSelectText() {
        // Hiding and clearing first removes any earlier spans and handles before the text is
        // reselected.
        hideSelectView();
        resetSelectionInfo();
        // Fills the measurer that showCursor below reads without refreshing.
        if (getWindowMeasurer(true).isOverBound()) {
            destroy();
        } else {
            isHide = false;
            // Listeners removed by destroy are registered again, once each.
            ViewTreeObserver observer = mTextView.getViewTreeObserver();
            observer.removeOnPreDrawListener(mOnPreDrawListener);
            observer.addOnPreDrawListener(mOnPreDrawListener);
            observer.removeOnScrollChangedListener(mOnScrollChangedListener);
            observer.addOnScrollChangedListener(mOnScrollChangedListener);
            // Handles are built lazily because destroy nulls them.
            if (cursor1 == null) cursor1 = new FloatCursor(mTextView.getContext(), mCursorColor, mCursorSize, true);
            if (cursor2 == null) cursor2 = new FloatCursor(mTextView.getContext(), mCursorColor, mCursorSize, false);

            SpanInfo info = null;
            // Only Spannable text can carry the selection spans; other text destroys the selection
            // at once.
            if (mTextView.getText() instanceof Spannable) {
                info = new SpanInfo((Spannable) mTextView.getText(), mSelectedColor);
                spanInfo = info;
            }

            if (info == null) {
                destroy();
                return;
            }

            // Selects the whole text, from offset 0 to its length.
            selectText(0, info.length());

            if (showCursor()) {
                onActiveMenu();
            } else {
                destroy();
            }
        }
    }

    /**
     * 判断是否销毁了选择，实际上是判断 spanInfo 是否为空。
     */
    public boolean isDestroy() {
        // Returns false after onPause, which keeps spanInfo.
        return spanInfo == null;
    }

    /**
     * 消失全选，移除监听并清除选择
     */
    public void destroy() {
        // Setting isHide first and removing the callback keeps a queued reshow from running after
        // teardown. Every step checks for null, so a second call only removes the listeners again.
        isHide = true;
        mTextView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        mTextView.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        resetSelectionInfo();
        mTextView.removeCallbacks(mShowSelectViewRunnable);
        dismissCursor();
        onInactiveMenu();
        cursor1 = cursor2 = null;
        spanInfo = null;
    }

    //===================================================================
    //区域——————————————————————— 对外受保护方法 ——————————————————————区域
    //===================================================================

    protected void onActiveMenu() {
    }

    /**
     * Subclass hooks: active after handles are placed or a drag ends, inactive on touch down or
     * move, scroll, hide and destroy.
     */
    protected void onInactiveMenu() {
    }

    //===================================================================
    //区域——————————————————————— 对内私有方法 ——————————————————————区域
    //===================================================================

    /**
     * 初始化创建
     */
    private void init() {
        if (enableAutoLifecycle) {
            mTextView.setOnLongClickListener(v -> {
                onStart();
                return true;
            });
            // A click clears and hides a selection but does not destroy it.
            mTextView.setOnClickListener(v -> onPause());
        }

        mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching tears everything down, including the observer listeners and the popups
                // anchored to this view.
                destroy();
            }
        });

        mOnPreDrawListener = () -> {
            onPreDraw();
            return true;
        };

        // Registered here as well, so scroll and draw tracking work before showAllSelectText;
        // onParentScroll ignores events while hidden.
        mTextView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        mOnScrollChangedListener = this::onParentScroll;
        mTextView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    private void postShowSelectView(int duration) {
        // Cancelling first means at most one reshow is queued; a duration of zero or less runs it
        // synchronously.
        mTextView.removeCallbacks(mShowSelectViewRunnable);
        if (duration <= 0) {
            mShowSelectViewRunnable.run();
        } else {
            mTextView.postDelayed(mShowSelectViewRunnable, duration);
        }
    }

    /**
     * 隐藏控制点
     */
    private void hideSelectView() {
        // Keeps spanInfo; onStart reselects once isHide is set.
        isHide = true;
        mTextView.removeCallbacks(mShowSelectViewRunnable);
        dismissCursor();
        onInactiveMenu();
    }

    private void selectText(int start, int end) {
        // A negative bound keeps the old value and a reversed pair is swapped. For example,
        // update(8, -1) with range 2..5 gives 5..8, and the span is set on that normalized range.
        mSelectionInfo.update(start, end);
        if (spanInfo != null) {
            spanInfo.selectText(mSelectionInfo.mStart, mSelectionInfo.mEnd);
        }
    }

    private FloatCursor getFloatCursor(boolean isLeft) {
        // Returns cursor1 when its role matches, otherwise cursor2 without checking its role.
        return cursor1 != null && cursor1.isLeft() == isLeft ? cursor1 : cursor2;
    }

    private void resetSelectionInfo() {
        if (spanInfo != null) spanInfo.clear();
    }

    private WindowMeasurer getWindowMeasurer(boolean calc) {
        // calc true refreshes the view's window position, the window size, the edges and the
        // measured height; calc false returns the values from the last refresh.
        WindowMeasurer windowMeasurer = mWindowMeasurer;
        if (windowMeasurer == null) mWindowMeasurer = windowMeasurer = new WindowMeasurer();
        if (calc) {
            mTextView.getLocationInWindow(windowMeasurer.viewCoors);
            Windows.getWindowWidthAndHeight(ActivityUtils.getActivity(mTextView.getContext()), windowMeasurer.windowPoint);
            windowMeasurer.upperBound = cursorEdge.getTopEdge();
            windowMeasurer.lowerBound = cursorEdge.getBottomEdge();
            windowMeasurer.viewHeight = mTextView.getMeasuredHeight();
        }
        return mWindowMeasurer;
    }

    /**
     * 显示控制点
     */
    private boolean showCursor() {
        final WindowMeasurer windowMeasurer = getWindowMeasurer(false);
        int cursor1ShowType = showCursor(cursor1, windowMeasurer);
        int cursor2ShowType = showCursor(cursor2, windowMeasurer);

        // One visible handle is enough to keep the selection; for example, NORMAL with OVER_UPPER
        // returns true.
        if (cursor1ShowType == Cursor.SHOW_NORMAL || cursor2ShowType == Cursor.SHOW_NORMAL) return true;
        // A handle that had no layout, or is missing, rejects the whole placement.
        if (cursor1ShowType == Cursor.SHOW_DISABLE || cursor2ShowType == Cursor.SHOW_DISABLE) return false;

        // 两个控制点分别越过上下边界时仍保留选择
        return cursor1ShowType != cursor2ShowType;
    }

    private int showCursor(FloatCursor floatCursor, @NonNull WindowMeasurer windowMeasurer) {
        if (floatCursor == null) return Cursor.SHOW_DISABLE;
        return floatCursor.show(mTextView, mSelectionInfo, windowMeasurer);
    }

    private void dismissCursor() {
        dismissCursor(cursor1);
        dismissCursor(cursor2);
    }

    private void dismissCursor(FloatCursor floatCursor) {
        if (floatCursor != null) floatCursor.dismiss();
    }

    private static void getCursorShowXY(Layout layout, int offset, int[] pos, boolean isLeft, boolean isSpur, int coordinateX, int coordinateY, int addX) {
        // The handle hangs from the bottom of the line holding the offset, at the caret x for that
        // offset.
        int x = (int) layout.getPrimaryHorizontal(offset);
        int y;
        if (x == 0 && offset > 0 && !isLeft && !isSpur) {
            int line = layout.getLineTop(layout.getLineForOffset(offset));
            x = (int) layout.getLineMax(layout.getLineForVertical(line) - 1);
            y = layout.getLineBottom(layout.getLineForOffset(offset - 1));
        } else {
            y = layout.getLineBottom(layout.getLineForOffset(offset));
        }

        // addX is minus the handle width for a left handle, so its right edge, not its left, meets
        // the character.
        pos[0] = x + addX + coordinateX;
        pos[1] = y + coordinateY;
    }

    //===================================================================
    //区域——————————————————————— 内部类实现 ——————————————————————区域
    //===================================================================

    private class FloatCursor implements View.OnTouchListener, Cursor {
        /**
         * Clipping is disabled so the handle popup may extend past the window's edges.
         */
        private final PopupWindow mPopupWindow;
        /**
         * 临时坐标
         */
        private final int[] mTempCoors = new int[2];
        private final int[] pos = new int[2];

        /**
         * Selection bounds at touch down; a drag keeps the opposite bound fixed at these values.
         */
        private int mBeforeDragStart;
        private int mBeforeDragEnd;

        private final CursorView mCursorView;

        // Where the touch-down happened relative to this Handle's top-left position.
        private int mAdjustX;
        private int mAdjustY;

        /**
         * Result of the last show, or SHOW_DISABLE after dismiss.
         */
        private int showType;

        public FloatCursor(Context context, int cursorColor, int cursorSize, boolean isLeft) {
            mCursorView = new CursorView(context);
            mPopupWindow = new PopupWindow(mCursorView);
            mPopupWindow.setClippingEnabled(false);
            final int radius = cursorSize / 2;
            mCursorView.setLeft(isLeft);
            mCursorView.setRadius(radius);
            mCursorView.setColor(cursorColor);
            // The 20 px pad widens the popup on the side away from the text: left of the circle
            // for a left handle, right of it for a right handle.
            mCursorView.setCirclePadding(20);
            mPopupWindow.setWidth(mCursorView.mMeasuredWidth);
            mPopupWindow.setHeight(mCursorView.mMeasuredHeight);

            mCursorView.setOnTouchListener(this);
        }

        @Override
        public int getShowType() {
            return showType;
        }

        @Override
        public int x() {
            return pos[0];
        }

        @Override
        public int y() {
            return pos[1];
        }

        @Override
        public int getLineTop() {
            // Top of the line holding this handle's offset, in window coordinates from the last
            // measured view position.
            final int pos = isLeft() ? mSelectionInfo.mStart : mSelectionInfo.mEnd;
            final Layout layout = mTextView.getLayout();
            final int line = layout.getLineForOffset(pos);
            return layout.getLineTop(line) + getWindowMeasurer(false).viewCoors[1];
        }

        @Override
        public boolean onTouch(View view, @NonNull MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onInactiveMenu();
                    mBeforeDragStart = mSelectionInfo.mStart;
                    mBeforeDragEnd = mSelectionInfo.mEnd;
                    // The grab point inside the handle is stored so update can remove the finger's
                    // offset from the handle.
                    mAdjustX = (int) event.getX();
                    mAdjustY = (int) event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    onInactiveMenu();
                    update((int) event.getRawX(), (int) event.getRawY());
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onActiveMenu();
                    break;
            }
            // Consumes every event so the TextView's own click and long-click handlers are not
            // triggered through the handle.
            return true;
        }

        public void dismiss() {
            showType = SHOW_DISABLE;
            pos[0] = pos[1] = -1;
            mPopupWindow.dismiss();
        }

        /**
         * 是否是左边游标
         */
        public boolean isLeft() {
            return mCursorView.isLeft();
        }

        /**
         * 左右切换
         */
        public void reverseDirection() {
            // Flips this handle's role and redraws its shape; the caller must flip the other
            // handle too.
            mCursorView.setLeft(!mCursorView.isLeft);
        }

        /**
         * Moves an already shown popup using the view's current window position instead of the
         * measurer's stored one; -1 keeps the popup's size.
         */
        public void updateCursor(TextView textView, @NonNull SelectionInfo selectionInfo) {
            textView.getLocationInWindow(mTempCoors);
            final Layout layout = textView.getLayout();
            if (layout == null) return;
            final int pos;
            final int addX;

            if (mCursorView.isLeft()) {
                pos = selectionInfo.mStart;
                addX = -mCursorView.mMeasuredWidth;
            } else {
                pos = selectionInfo.mEnd;
                addX = 0;
            }
            getCursorShowXY(layout, pos, this.pos, isLeft(), selectionInfo.mStart == selectionInfo.mEnd, mTempCoors[0], mTempCoors[1], addX);
            mPopupWindow.update(x(), y(), -1, -1);
        }

        public int show(TextView textView, @NonNull SelectionInfo selectionInfo, @NonNull WindowMeasurer windowMeasurer) {
            final Layout layout = textView.getLayout();
            if (layout == null) {
                showType = SHOW_DISABLE;
                pos[0] = pos[1] = -1;
                return SHOW_DISABLE;
            }

            final int pos;
            final int addX;
            if (mCursorView.isLeft()) {
                pos = selectionInfo.mStart;
                addX = -mCursorView.mMeasuredWidth;
            } else {
                pos = selectionInfo.mEnd;
                addX = 0;
            }

            getCursorShowXY(layout, pos, this.pos, isLeft(), selectionInfo.mStart == selectionInfo.mEnd, windowMeasurer.viewCoors[0], windowMeasurer.viewCoors[1], addX);

            final int showType;
            // Compares the handle's bottom with the edges. With upperBound 200, y 150 and height
            // 40, 190 <= 200, so the handle is hidden as SHOW_OVER_UPPER.
            if (y() + mCursorView.mMeasuredHeight <= windowMeasurer.upperBound) {
                mPopupWindow.dismiss();
                showType = SHOW_OVER_UPPER;
            } else if (y() + mCursorView.mMeasuredHeight > windowMeasurer.lowerBound) {
                mPopupWindow.dismiss();
                showType = SHOW_OVER_LOWER;
            } else {
                mPopupWindow.showAtLocation(textView, Gravity.NO_GRAVITY, x(), y());
                showType = SHOW_NORMAL;
            }
            this.showType = showType;
            return showType;
        }

        private void update(int newRawX, int newRawY) {
            mTextView.getLocationInWindow(mTempCoors);
            // For a left handle, which sits one width left of its character, adding the width and
            // subtracting the grab offset turns the finger position back into the character's x.
            int rawX = newRawX - mTempCoors[0] + mCursorView.mMeasuredWidth;
            int rawY = newRawY - mTempCoors[1];

            rawX -= mAdjustX;
            rawY -= mAdjustY;

            final int offset = TextLayoutUtil.getPreciseOffset(mTextView, rawX, rawY);
            final int oldOffset = isLeft() ? mSelectionInfo.mStart : mSelectionInfo.mEnd;

            // An unchanged offset returns before the spans are cleared and rebuilt.
            if (offset == oldOffset) return;

            // Removes the old spans so the new range is painted from scratch.
            resetSelectionInfo();
            if (isLeft()) {
                // Dragging the left handle past the original end swaps roles. With 5..12 dragged
                // to 15, both handles flip, the range becomes 12..15, and 12 becomes the fixed
                // start for later moves.
                if (offset > mBeforeDragEnd) {
                    final FloatCursor another = getFloatCursor(false);
                    if (another == null) return;
                    reverseDirection();
                    another.reverseDirection();
                    mBeforeDragStart = mBeforeDragEnd;
                    selectText(mBeforeDragEnd, offset);
                    another.updateCursor(mTextView, mSelectionInfo);
                } else {
                    // -1 keeps the current end, so only the start moves.
                    selectText(offset, -1);
                }
            } else {
                // Mirror of the left case: dragging past the original start swaps roles and fixes
                // the old start as the new end.
                if (offset < mBeforeDragStart) {
                    final FloatCursor another = getFloatCursor(true);
                    if (another == null) return;
                    another.reverseDirection();
                    reverseDirection();
                    mBeforeDragEnd = mBeforeDragStart;
                    selectText(offset, mBeforeDragStart);
                    another.updateCursor(mTextView, mSelectionInfo);
                } else {
                    selectText(mBeforeDragStart, offset);
                }
            }
            // The dragged handle is moved last, after any role swap has changed which bound it
            // follows.
            updateCursor(mTextView, mSelectionInfo);
        }
    }

    /**
     * Draws a circle with one top quarter squared off, so the sharp corner points up at the
     * character: top right for a left handle, top left for a right one.
     */
    private static class CursorView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean isLeft;
        private int mRadius = 0;
        private int mPadding = 0;
        private int mMeasuredWidth;
        private int mMeasuredHeight;

        public CursorView(Context context) {
            super(context);
        }

        public void setColor(@ColorInt int color) {
            mPaint.setColor(color);
            invalidate();
        }

        public void setRadius(int radius) {
            mRadius = radius;

            // Width includes the padding and height is the diameter only; setCirclePadding
            // recomputes width, so the two setters can be called in either order.
            mMeasuredWidth = radius * 2 + mPadding;
            mMeasuredHeight = radius * 2;
            requestLayout();
        }

        public void setCirclePadding(int padding) {
            mPadding = padding;
            mMeasuredWidth = mRadius * 2 + padding;
            requestLayout();
        }

        public void setLeft(boolean left) {
            isLeft = left;
            invalidate();
        }

        public boolean isLeft() {
            return isLeft;
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            if (isLeft) {
                canvas.drawCircle(mRadius + mPadding, mRadius, mRadius, mPaint);
                canvas.drawRect(mPadding + mRadius, 0, mPadding + mRadius * 2, mRadius, mPaint);
            } else {
                canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
                canvas.drawRect(0, 0, mRadius, mRadius, mPaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's specs so the popup is sized exactly by radius and padding.
            setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
        }
    }

    /**
     * Works on the TextView's own Spannable from getText, so the spans it sets change the
     * displayed text directly.
     */
    private static class SpanInfo {
        private final Spannable mSpannable;
        private final int selectColor;
        private BackgroundColorSpan mBackgroundSpan;

        public SpanInfo(@NonNull Spannable spannable, @ColorInt int selectColor) {
            mSpannable = spannable;
            this.selectColor = selectColor;
        }

        public int length() {
            return mSpannable.length();
        }

        public void selectText(int start, int end) {
            // One BackgroundColorSpan is reused, so setting it again moves it rather than stacking
            // a second highlight.
            if (mBackgroundSpan == null) mBackgroundSpan = new BackgroundColorSpan(selectColor);
            mSpannable.setSpan(mBackgroundSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            selectImageSpan(start, end);
        }

        private void selectImageSpan(int start, int end) {
            // Removing old copies first means the query below finds only original EmojiSpans, not
            // earlier copies.
            clearReplaceEmojiSpan();
            ImageSpan[] imageSpans = mSpannable.getSpans(start, end, ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                if (imageSpan instanceof EmojiSpan) {
                    final int spanStart = mSpannable.getSpanStart(imageSpan);
                    final int spanEnd = mSpannable.getSpanEnd(imageSpan);
                    // The copy is laid over the same range as the original emoji span, which stays
                    // in place.
                    mSpannable.setSpan(new DelegateEmojiSpan((EmojiSpan) imageSpan, selectColor), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }

        public void clear() {
            if (mBackgroundSpan != null) {
                mSpannable.removeSpan(mBackgroundSpan);
                mBackgroundSpan = null;
            }
            clearReplaceEmojiSpan();
        }

        // 清理替换的 EmojiSpan
        private void clearReplaceEmojiSpan() {
            // Removes every copy in the whole text, found through the marker interface, while
            // leaving the original emoji spans.
            final Spannable spannable = mSpannable;
            BackgroundImageSpan[] delegateSpans = spannable.getSpans(0, spannable.length(), BackgroundImageSpan.class);
            for (BackgroundImageSpan delegateSpan : delegateSpans) {
                spannable.removeSpan(delegateSpan);
            }
        }
    }

    /**
     * Marker that tells the copies added for selection apart from the text's own EmojiSpans.
     */
    private interface BackgroundImageSpan {
    }

    /**
     * 代理 EmojiSpan，绘制时带上选中背景色。
     */
    public static class DelegateEmojiSpan extends EmojiSpan implements BackgroundImageSpan {
        private final Paint mPaint;

        public DelegateEmojiSpan(@NonNull EmojiSpan emojiSpan, int backgroundColor) {
            // Copies drawable, emoji entity and size from the source span so the copy lays out the
            // same way.
            super(emojiSpan.getContext(), emojiSpan.getDrawable(), emojiSpan.getEmojiEntity(), emojiSpan.getWidth(), emojiSpan.getHeight());
            mPaint = new Paint();
            mPaint.setColor(backgroundColor);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            int transY = top;
            // Centers the drawable vertically: with top 0, bottom 60 and a drawable bottom of 40,
            // transY is 10.
            transY += (bottom - top - drawable.getBounds().bottom) / 2;
            // The background fills the full line height across the drawable's width before the
            // drawable is drawn over it.
            canvas.drawRect(x, top, x + drawable.getBounds().right, bottom, mPaint);
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Snapshot of the view's window position, height and the edges, taken by
     * getWindowMeasurer(true).
     */
    private static class WindowMeasurer {
        private final int[] viewCoors = new int[2];
        private final Point windowPoint = new Point();
        private int upperBound;
        private int lowerBound;

        private int viewHeight;

        private boolean isOverBound() {
            // Long math avoids int overflow when upperBound is Integer.MIN_VALUE. With upperBound
            // 100, height 50 and y 40, 40 <= 50, so the view lies fully above the edge; y 60
            // leaves it partly visible and not over.
            if ((long) viewCoors[1] <= (long) upperBound - viewHeight) return true;
            if (viewCoors[1] < lowerBound) return false;
            return true;
        }
    }

    /**
     * Returned while destroyed; reports the same -1 position and SHOW_DISABLE as a dismissed
     * handle.
     */
    private static final Cursor EMPTY_CURSOR = new Cursor() {
        @Override
        public int getShowType() {
            return SHOW_DISABLE;
        }

        @Override
        public int x() {
            return -1;
        }

        @Override
        public int y() {
            return -1;
        }

        @Override
        public int getLineTop() {
            return -1;
        }
    };

    /**
     * Edges are y values in window coordinates, read when the measurer refreshes.
     */
    public interface CursorEdge {
        /**
         * 上游边界
         */
        int getTopEdge();

        /**
         * 下游边界
         */
        int getBottomEdge();
    }

    public interface Cursor {
        /**
         * 超出上边界
         */
        int SHOW_OVER_UPPER = 0;
        /**
         * 超出下边界
         */
        int SHOW_OVER_LOWER = 1;
        /**
         * 正常显示
         */
        int SHOW_NORMAL = 2;
        /**
         * 禁用不显示
         */
        int SHOW_DISABLE = 3;

        /**
         * One of the four SHOW_ constants above.
         */
        int getShowType();

        /**
         * Window coordinates of the popup's top-left corner, or -1 when not shown.
         */
        int x();

        int y();

        int getLineTop();
    }
}
