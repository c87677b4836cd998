// Stand-in for the cncoderx WheelView library's Wheel3DView (not served by any registry): a
// vertical wheel of text items. Items are drawn on a cylinder (smaller and fainter away from the
// middle); a drag or fling turns it and it settles on the item nearest the middle, which is the
// current item.
package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Wheel3DView extends View {

    /** Items shown at once, the middle one included. */
    private static final int VISIBLE_ITEMS = 7;

    private final List<CharSequence> mEntries = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final float mItemHeight;
    private VelocityTracker mVelocityTracker;
    /** Scroll offset in pixels: the current index times the item height when settled. */
    private float mOffset;
    private float mLastY;

    public Wheel3DView(Context context) {
        this(context, null);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library's wheel view reads its own layout attributes, such as the entries, the item
     * count and the text size. This stub passes attrs only to View, so the 36dp item height, the
     * 18sp text and the seven visible items stay fixed whatever the XML sets.
     */
    public Wheel3DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * Replaces the items and goes back to the first one.
     */
    public void setEntries(Collection<? extends CharSequence> entries) {
        mEntries.clear();
        if (entries != null) {
            mEntries.addAll(entries);
        }
        mScroller.forceFinished(true);
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Turns to the item at index (clamped to the items).
     */
    public void setCurrentIndex(int index) {
        mScroller.forceFinished(true);
        mOffset = clampIndex(index) * mItemHeight;
        invalidate();
    }

    private int getCurrentIndex() {
        return clampIndex(Math.round(mOffset / mItemHeight));
    }

    /**
     * @return the item in the middle, or null when there are no items
     */
    public CharSequence getCurrentItem() {
        return mEntries.isEmpty() ? null : mEntries.get(getCurrentIndex());
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(mEntries.size() - 1, index));
    }

    private float maxOffset() {
        return Math.max(0, mEntries.size() - 1) * mItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (CharSequence entry : mEntries) {
            widest = Math.max(widest, mTextPaint.measureText(entry, 0, entry.length()));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = (int) (mItemHeight * VISIBLE_ITEMS * 2 / Math.PI) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Radius of the cylinder that shows VISIBLE_ITEMS items over half a turn.
        float radius = mItemHeight * VISIBLE_ITEMS / (float) Math.PI;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int middle = Math.round(mOffset / mItemHeight);
        for (int i = middle - VISIBLE_ITEMS / 2; i <= middle + VISIBLE_ITEMS / 2; i++) {
            if (i < 0 || i >= mEntries.size()) {
                continue;
            }
            double angle = (i * mItemHeight - mOffset) / radius;
            if (Math.abs(angle) >= Math.PI / 2) {
                continue;
            }
            float y = centerY + (float) (radius * Math.sin(angle));
            float scale = (float) Math.cos(angle);
            mTextPaint.setColor(i == middle ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, scale)));
            canvas.save();
            canvas.translate(centerX, y);
            canvas.scale(1f, scale);
            CharSequence entry = mEntries.get(i);
            canvas.drawText(entry, 0, entry.length(), 0, baseline, mTextPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEntries.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset = Math.max(0, Math.min(maxOffset(), mOffset + mLastY - event.getY()));
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mScroller.fling(0, (int) mOffset, 0, (int) -velocity, 0, 0, 0, (int) maxOffset());
                    // Make the fling end on an item.
                    int end = Math.round(mScroller.getFinalY() / mItemHeight);
                    mScroller.setFinalY((int) (clampIndex(end) * mItemHeight));
                } else {
                    settle();
                }
                postInvalidateOnAnimation();
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        int target = (int) (getCurrentIndex() * mItemHeight);
        mScroller.startScroll(0, (int) mOffset, 0, target - (int) mOffset, 200);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }
}
