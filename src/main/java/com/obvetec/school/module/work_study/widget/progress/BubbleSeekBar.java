/*
 * Draws a horizontal seek bar over a float range and turns touch drags into progress values that
 * settle on whole numbers. The track geometry is worked out again on each use from padding, thumb
 * radius and, when section texts sit at the sides, the measured min and max labels. xOf and
 * valueAt convert between values and x positions on that track. onTouchEvent starts a drag, passes
 * each move to moveTo, which stores the value, redraws and notifies the listener, and on release
 * rounds the value and fires the two end callbacks. Range, colours and flags change only through
 * ConfigBuilder, whose build() copies them back through apply.
 */
package com.obvetec.school.module.work_study.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar over a whole-number range: a track, the part before the thumb in a second colour, the
 * thumb, optional section texts and, unless hidden, a bubble with the value above the thumb while
 * it is dragged. Set up through getConfigBuilder()...build().
 */
public class BubbleSeekBar extends View {

    /** Section texts: min at the left and max at the right of the track. */
    public static final int TEXT_POSITION_SIDES = 0;
    /** Section texts: min and max below the ends of the track. */
    public static final int TEXT_POSITION_BOTTOM_SIDES = 1;
    /** Section texts: every whole value below its place on the track. */
    public static final int TEXT_POSITION_BELOW_SECTION_MARK = 2;

    /**
     * Range of the bar. apply keeps mMax at least mMin; with equal ends xOf puts every value at
     * the left end of the track.
     */
    private float mMin = 0f;
    private float mMax = 100f;
    /**
     * Fractional while dragging and rounded on release. apply clamps it into the range, and
     * valueAt clamps drags, so touch input stays inside it.
     */
    private float mProgress = 0f;
    /**
     * Track thickness in dp. The thumb radius is this plus 6 dp, so the default 2 gives an 8 dp
     * thumb.
     */
    private int mTrackSizeDp = 2;
    private int mTrackColor = Color.LTGRAY;
    private int mSecondTrackColor = Color.rgb(0x3D, 0x7E, 0xFF);
    private boolean mTouchToSeek;
    private boolean mHideBubble;
    private boolean mShowSectionText;
    /**
     * Any value other than TEXT_POSITION_SIDES or TEXT_POSITION_BELOW_SECTION_MARK is drawn like
     * TEXT_POSITION_BOTTOM_SIDES, through the default branch in onDraw.
     */
    private int mSectionTextPosition = TEXT_POSITION_SIDES;

    /**
     * Shared by measuring and drawing. Text size, colour and alignment are set before each use
     * rather than relied on.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL. It enlarges the thumb
     * and is the only time the bubble is drawn.
     */
    private boolean mDragging;
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    /**
     * Math.round rounds halves up, so 2.5 reports 3 and -2.5 reports -2.
     */
    private int getProgress() {
        return Math.round(mProgress);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private float thumbRadius() {
        return dp(mTrackSizeDp + 6);
    }

    private float textSize() {
        return sp(12);
    }

    private String label(float value) {
        return String.valueOf(Math.round(value));
    }

    private boolean textsAtSides() {
        return mShowSectionText && mSectionTextPosition == TEXT_POSITION_SIDES;
    }

    /**
     * Insets the track by the thumb radius so the thumb at mMin is not clipped. Side texts add the
     * min label's width plus an 8 dp gap; the label is measured on every call.
     */
    private float trackLeft() {
        float left = getPaddingLeft() + thumbRadius();
        if (textsAtSides()) {
            mPaint.setTextSize(textSize());
            left += mPaint.measureText(label(mMin)) + dp(8);
        }
        return left;
    }

    private float trackRight() {
        float right = getWidth() - getPaddingRight() - thumbRadius();
        if (textsAtSides()) {
            mPaint.setTextSize(textSize());
            right -= mPaint.measureText(label(mMax)) + dp(8);
        }
        return right;
    }

    /**
     * The track's centre line sits one thumb radius below the bubble area, or below the top
     * padding when the bubble is hidden.
     */
    private float trackY() {
        float top = getPaddingTop() + (mHideBubble ? 0 : bubbleHeight());
        return top + thumbRadius();
    }

    private float bubbleHeight() {
        return textSize() + dp(16);
    }

    /**
     * The value is not clamped here. For example, with range 0 to 100, left 20 and right 220, a
     * value of 25 gives 20 + 0.25 * 200 = 70.
     */
    private float xOf(float value) {
        float range = mMax - mMin;
        float fraction = range <= 0 ? 0 : (value - mMin) / range;
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    /**
     * Inverse of xOf, with the fraction clamped to 0..1 so touches past either end pin to mMin or
     * mMax. With left 20 and right 220, x = 270 gives 1.25, which becomes 1, so the result is
     * mMax.
     */
    private float valueAt(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return mMin + fraction * (mMax - mMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height covers the padding, the thumb's diameter, the bubble when shown, and one text
        // row plus 8 dp when texts sit below the track.
        float height = getPaddingTop() + getPaddingBottom() + thumbRadius() * 2
                + (mHideBubble ? 0 : bubbleHeight());
        if (mShowSectionText && mSectionTextPosition != TEXT_POSITION_SIDES) {
            height += textSize() + dp(8);
        }
        // Width takes whatever the parent offers; only the height is computed.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = trackY();
        float left = trackLeft();
        float right = trackRight();
        float thumbX = xOf(mProgress);
        // Half the track thickness also serves as the corner radius, which rounds the track ends
        // fully.
        float half = dp(mTrackSizeDp) / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTrackColor);
        mRect.set(left, y - half, right, y + half);
        canvas.drawRoundRect(mRect, half, half, mPaint);
        mPaint.setColor(mSecondTrackColor);
        // The second colour runs from the track start to the thumb, so at mMin this rectangle has
        // zero width.
        mRect.set(left, y - half, thumbX, y + half);
        canvas.drawRoundRect(mRect, half, half, mPaint);
        // The thumb keeps the second colour set just above and grows by a fifth while dragging.
        canvas.drawCircle(thumbX, y, mDragging ? thumbRadius() * 1.2f : thumbRadius(), mPaint);

        mPaint.setTextSize(textSize());
        mPaint.setColor(mTrackColor);
        if (mShowSectionText) {
            float below = y + thumbRadius() + dp(4) + textSize();
            switch (mSectionTextPosition) {
                case TEXT_POSITION_SIDES:
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    // Dividing textSize by 3 lowers the baseline so the digits sit roughly level
                    // with the track. The x offset lands inside the label width plus 8 dp that
                    // trackLeft reserved.
                    canvas.drawText(label(mMin), left - thumbRadius() - dp(4), y + textSize() / 3f, mPaint);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label(mMax), right + thumbRadius() + dp(4), y + textSize() / 3f, mPaint);
                    break;
                case TEXT_POSITION_BELOW_SECTION_MARK:
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    // Draws one label for each whole value from ceil(mMin) to mMax. For a range of
                    // 0.5 to 3, that gives 1, 2 and 3.
                    for (int v = (int) Math.ceil(mMin); v <= mMax; v++) {
                        canvas.drawText(String.valueOf(v), xOf(v), below, mPaint);
                    }
                    break;
                default:
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label(mMin), left, below, mPaint);
                    canvas.drawText(label(mMax), right, below, mPaint);
            }
        }
        if (!mHideBubble && mDragging) {
            String text = label(mProgress);
            // The bubble is never narrower than it is tall. Wider values get their text width plus
            // 8 dp on each side.
            float w = Math.max(bubbleHeight(), mPaint.measureText(text) + dp(16));
            // The bubble's bottom sits 2 dp above the unscaled thumb top.
            float bottom = y - thumbRadius() - dp(2);
            mRect.set(thumbX - w / 2f, bottom - bubbleHeight(), thumbX + w / 2f, bottom);
            mPaint.setColor(mSecondTrackColor);
            canvas.drawRoundRect(mRect, dp(4), dp(4), mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, thumbX, mRect.centerY() + textSize() / 3f, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so touches pass to views behind it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Only the horizontal distance is checked: a down within two thumb radii of the
                // thumb's centre counts as on the thumb.
                boolean onThumb = Math.abs(event.getX() - xOf(mProgress)) <= thumbRadius() * 2;
                // Returning false on down means this view gets no further events for the gesture.
                if (!onThumb && !mTouchToSeek) {
                    return false;
                }
                mDragging = true;
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Grabbing the thumb does not move it. Only a touch-to-seek tap away from the
                // thumb jumps the value.
                if (!onThumb) {
                    moveTo(valueAt(event.getX()));
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    moveTo(valueAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The thumb settles on the nearest whole value.
                    float settled = Math.round(mProgress);
                    // When the value differs after rounding, moveTo fires one more
                    // onProgressChanged with the settled value.
                    if (settled != mProgress) {
                        moveTo(settled);
                    }
                    if (mListener != null) {
                        // Runs for both ACTION_UP and ACTION_CANCEL. getProgressOnActionUp always
                        // comes before getProgressOnFinally, and both get the settled value.
                        mListener.getProgressOnActionUp(this, getProgress(), mProgress);
                        mListener.getProgressOnFinally(this, getProgress(), mProgress, true);
                    }
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Skipping an equal value avoids duplicate callbacks. moveTo is called only from touch
     * handling, so fromUser is always true.
     */
    private void moveTo(float value) {
        if (value == mProgress) {
            return;
        }
        mProgress = value;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), mProgress, true);
        }
    }

    /**
     * For example, min 10, max 5 and progress 0 become max 10 and progress 10. No listener is
     * called. requestLayout is needed because the measured height depends on the bubble and text
     * flags.
     */
    void apply(ConfigBuilder config) {
        mMin = config.mMin;
        mMax = Math.max(config.mMin, config.mMax);
        mProgress = Math.max(mMin, Math.min(mMax, config.mProgress));
        mTrackSizeDp = config.mTrackSize;
        mTrackColor = config.mTrackColor;
        mSecondTrackColor = config.mSecondTrackColor;
        mTouchToSeek = config.mTouchToSeek;
        mHideBubble = config.mHideBubble;
        mShowSectionText = config.mShowSectionText;
        mSectionTextPosition = config.mSectionTextPosition;
        requestLayout();
        invalidate();
    }

    /**
     * Collects the settings; build() applies them to the bar.
     */
    public static class ConfigBuilder {
        /**
         * Each builder starts from the bar's current settings, so anything not set keeps its
         * value. Nothing reaches the bar until build().
         */
        private final BubbleSeekBar mBar;
        float mMin;
        float mMax;
        float mProgress;
        int mTrackSize;
        int mTrackColor;
        int mSecondTrackColor;
        boolean mTouchToSeek;
        boolean mHideBubble;
        boolean mShowSectionText;
        int mSectionTextPosition;

        ConfigBuilder(BubbleSeekBar bar) {
            mBar = bar;
            mMin = bar.mMin;
            mMax = bar.mMax;
            mProgress = bar.mProgress;
            mTrackSize = bar.mTrackSizeDp;
            mTrackColor = bar.mTrackColor;
            mSecondTrackColor = bar.mSecondTrackColor;
            mTouchToSeek = bar.mTouchToSeek;
            mHideBubble = bar.mHideBubble;
            mShowSectionText = bar.mShowSectionText;
            mSectionTextPosition = bar.mSectionTextPosition;
        }

        public ConfigBuilder min(float min) {
            mMin = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            mMax = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            mProgress = progress;
            return this;
        }

        /** In dp. */
        public ConfigBuilder trackSize(int dp) {
            mTrackSize = dp;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            mTrackColor = color;
            return this;
        }

        public ConfigBuilder secondTrackColor(int color) {
            mSecondTrackColor = color;
            return this;
        }

        /** A touch anywhere on the track moves the thumb there. */
        public ConfigBuilder touchToSeek() {
            mTouchToSeek = true;
            return this;
        }

        public ConfigBuilder hideBubble() {
            mHideBubble = true;
            return this;
        }

        public ConfigBuilder showSectionText() {
            mShowSectionText = true;
            return this;
        }

        /** One of the TEXT_POSITION_ constants. */
        public ConfigBuilder sectionTextPosition(int position) {
            mSectionTextPosition = position;
            return this;
        }

        public void build() {
            mBar.apply(this);
        }
    }

    public interface OnProgressChangedListener {
        /**
         * Called for every changed value during a drag, including the final rounding.
         */
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        /** Called when the finger leaves the bar. */
        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        /** Called once the thumb has settled after a touch. */
        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
