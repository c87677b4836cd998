// Stand-in for MPAndroidChart's Chart (the library is published on JitPack only, which no
// registry here serves): data, description, legend, marker, highlight and the Y animation
// shared by the charts. The charts draw their data with plain Canvas calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Draws its legend, description and marker itself on a plain ViewGroup and animates only the Y
 * phase. Unlike MPAndroidChart's Chart, it has no renderers, no listener for selected values and
 * no offsets computed before drawing.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

    protected T mData;
    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected MarkerView mMarker;
    protected Highlight[] mIndicesToHighlight;
    protected boolean mTouchEnabled = true;
    protected boolean mHighLightPerTapEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    /** Extra room kept free on each side, in dp. */
    protected float mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;
    /** 0..1 while animateY runs, 1 otherwise. */
    protected float mPhaseY = 1f;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    /**
     * How much a fling keeps of its speed per frame, within [0, 0.999].
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setExtraRightOffset(float offsetDp) {
        mExtraRightOffset = offsetDp;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /**
     * Marks the given entries; null or empty clears every mark.
     */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /**
     * Grows the values from 0 to their size over the duration.
     */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        mPhaseY = 0f;
        animator.start();
    }

    /**
     * Unlike MPAndroidChart's Chart, which lays each child out over the whole chart, this leaves
     * any added child unplaced.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The chart draws everything itself and has no child views to place.
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * The view minus the padding, the extra offsets and, when drawn outside, the legend.
     */
    protected RectF contentRect(List<String> legendLabels) {
        RectF r = new RectF(getPaddingLeft() + dp(mExtraLeftOffset), getPaddingTop() + dp(mExtraTopOffset),
                getWidth() - getPaddingRight() - dp(mExtraRightOffset),
                getHeight() - getPaddingBottom() - dp(mExtraBottomOffset));
        PointF size = legendSize(legendLabels);
        if (size.x == 0 || mLegend.isDrawInsideEnabled()) {
            return r;
        }
        float dx = size.x + dp(mLegend.getXOffset());
        float dy = size.y + dp(mLegend.getYOffset());
        if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                r.right -= dx;
            } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                r.left += dx;
            }
        } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            r.top += dy;
        } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            r.bottom -= dy;
        }
        return r;
    }

    private void setLegendPaint() {
        mTextPaint.setTextSize(sp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** Width and height of the legend in pixels; (0, 0) when it is not drawn. */
    protected PointF legendSize(List<String> labels) {
        if (!mLegend.isEnabled() || labels == null || labels.isEmpty()) {
            return new PointF(0, 0);
        }
        setLegendPaint();
        float form = dp(mLegend.getFormSize());
        float formSpace = dp(mLegend.getFormToTextSpace());
        float lineHeight = Math.max(form, mTextPaint.getFontSpacing());
        float w = 0;
        if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            for (String label : labels) {
                w = Math.max(w, form + formSpace + mTextPaint.measureText(nonNull(label)));
            }
            float h = labels.size() * lineHeight + (labels.size() - 1) * dp(mLegend.getYEntrySpace());
            return new PointF(w, h);
        }
        for (String label : labels) {
            w += form + formSpace + mTextPaint.measureText(nonNull(label));
        }
        w += (labels.size() - 1) * dp(mLegend.getXEntrySpace());
        return new PointF(w, lineHeight);
    }

    /** Draws a form in the colour and the label of each entry, placed by the alignments. */
    protected void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        PointF size = legendSize(labels);
        if (size.x == 0) {
            return;
        }
        float xOff = dp(mLegend.getXOffset());
        float yOff = dp(mLegend.getYOffset());
        float left;
        switch (mLegend.getHorizontalAlignment()) {
            case RIGHT:
                left = getWidth() - getPaddingRight() - xOff - size.x;
                break;
            case CENTER:
                left = (getWidth() - size.x) / 2f;
                break;
            default:
                left = getPaddingLeft() + xOff;
        }
        float top;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                top = getPaddingTop() + yOff;
                break;
            case CENTER:
                top = (getHeight() - size.y) / 2f;
                break;
            default:
                top = getHeight() - getPaddingBottom() - yOff - size.y;
        }
        setLegendPaint();
        float form = dp(mLegend.getFormSize());
        float formSpace = dp(mLegend.getFormToTextSpace());
        float lineHeight = Math.max(form, mTextPaint.getFontSpacing());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float x = left;
        float y = top;
        for (int i = 0; i < labels.size(); i++) {
            float centerY = y + lineHeight / 2f;
            mPaint.setColor(colors.get(i % colors.size()));
            switch (mLegend.getForm()) {
                case CIRCLE:
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x + form / 2f, centerY, form / 2f, mPaint);
                    break;
                case LINE:
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(3f));
                    canvas.drawLine(x, centerY, x + form, centerY, mPaint);
                    break;
                default:
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, mPaint);
            }
            String label = nonNull(labels.get(i));
            canvas.drawText(label, x + form + formSpace, centerY - (fm.ascent + fm.descent) / 2f, mTextPaint);
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                y += lineHeight + dp(mLegend.getYEntrySpace());
            } else {
                x += form + formSpace + mTextPaint.measureText(label) + dp(mLegend.getXEntrySpace());
            }
        }
    }

    /** Draws the description text in the bottom-right corner. */
    protected void drawDescription(Canvas canvas) {
        if (mDescription == null || !mDescription.isEnabled() || TextUtils.isEmpty(mDescription.getText())) {
            return;
        }
        mTextPaint.setTextSize(sp(mDescription.getTextSize()));
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(),
                getWidth() - getPaddingRight() - dp(mDescription.getXOffset()),
                getHeight() - getPaddingBottom() - dp(mDescription.getYOffset()), mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** Lets the marker fill itself for the entry and draws it at the point. */
    protected void drawMarker(Canvas canvas, Entry entry, Highlight highlight, float x, float y) {
        if (mMarker == null) {
            return;
        }
        mMarker.refreshContent(entry, highlight);
        mMarker.draw(canvas, x, y);
    }

    protected static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
