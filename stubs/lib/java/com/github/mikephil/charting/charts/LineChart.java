// Stand-in for MPAndroidChart's LineChart (the library is published on JitPack only, which no
// registry here serves): axes with labels and grid, a line with circles per data set, the legend,
// and a highlight with the marker on the entry nearest to a touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Does all layout and drawing in one onDraw pass, and keeps the content rect and value ranges from
 * that pass so touches can be mapped back to values. Unlike MPAndroidChart's LineChart, it cannot
 * drag, zoom or scale, and both Y axes share one range.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /** Drawn area and value ranges of the last draw, used to map touches. */
    private RectF mContent = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    private List<String> legendLabels() {
        List<String> labels = new ArrayList<>();
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                labels.add(set.getLabel());
            }
        }
        return labels;
    }

    private List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<>();
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                colors.add(set.getColor());
            }
        }
        return colors;
    }

    private float px(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float py(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextSize(sp(12f));
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        computeRanges();
        List<String> labels = legendLabels();
        RectF content = contentRect(labels);
        mTextPaint.setTextSize(sp(mAxisLeft.getTextSize()));
        float yLabelWidth = mTextPaint.measureText(mAxisLeft.getValueFormatter().getFormattedValue(mYMax, mAxisLeft)) + dp(10f);
        float xLabelHeight = mTextPaint.getFontSpacing() + dp(mXAxis.getYOffset());
        if (mAxisLeft.isEnabled()) {
            content.left += yLabelWidth;
        }
        if (mAxisRight.isEnabled()) {
            content.right -= yLabelWidth;
        }
        // Every position other than TOP is drawn as BOTTOM. MPAndroidChart's BOTH_SIDED and inside
        // positions are not honoured here.
        if (mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            content.top += xLabelHeight;
            content.bottom -= dp(10f);
        } else {
            content.top += dp(10f);
            content.bottom -= mXAxis.isEnabled() ? xLabelHeight : dp(10f);
        }
        mContent = content;

        drawYAxis(canvas, mAxisLeft, true);
        // The right axis labels the left axis's range. MPAndroidChart instead gives the right axis
        // its own range, taken from the data sets bound to it.
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        drawLines(canvas);
        drawHighlights(canvas);
        drawLegend(canvas, labels, legendColors());
        drawDescription(canvas);
    }

    private void computeRanges() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (mXMax == mXMin) {
            mXMin -= 0.5f;
            mXMax += 0.5f;
        }
        // 10 % room above and below the data unless the axis fixes the end.
        float space = Math.max(Math.abs(yMax - yMin), 1f) * 0.1f;
        // Only the left axis's fixed minimum and maximum are read, so limits set on the right axis
        // have no effect here.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : yMin - space;
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : yMax + space;
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
    }

    /** Label values between min and max: evenly spread when forced, else at a round step. */
    private static List<Float> labelValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(min + (max - min) * i / (count - 1));
            }
            return values;
        }
        double raw = (max - min) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        if (axis.isGranularityEnabled()) {
            step = Math.max(step, axis.getGranularity());
        }
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            values.add((float) v);
        }
        return values;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mTextPaint.setTextSize(sp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        for (float value : labelValues(axis, mYMin, mYMax)) {
            float y = py(value);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            float x = left ? mContent.left - dp(5f) : mContent.right + dp(5f);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), x, y + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
        mPaint.setColor(Color.GRAY);
        float x = left ? mContent.left : mContent.right;
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mTextPaint.setTextSize(sp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        float labelY = top ? mContent.top - dp(mXAxis.getYOffset())
                : mContent.bottom + dp(mXAxis.getYOffset()) + mTextPaint.getTextSize();
        for (float value : labelValues(mXAxis, mXMin, mXMax)) {
            float x = px(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(value, mXAxis), x, labelY, mTextPaint);
        }
        mPaint.setColor(Color.GRAY);
        float y = top ? mContent.top : mContent.bottom;
        canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawLines(Canvas canvas) {
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX());
                float y = py(e.getY() * mPhaseY);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
            mTextPaint.setTextSize(sp(9f));
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX());
                float y = py(e.getY() * mPhaseY);
                if (set.getCircleRadius() > 0) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, s), x,
                            y - dp(set.getCircleRadius() + 4f), mTextPaint);
                }
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null ? null : entryForX(set, h.getX());
            if (e == null || !set.isHighlightEnabled()) {
                continue;
            }
            float x = px(e.getX());
            float y = py(e.getY() * mPhaseY);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            drawMarker(canvas, e, h, x, y);
        }
    }

    private static Entry entryForX(ILineDataSet set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }

    /**
     * A touch marks the entry nearest to it: nearest in x, then the data set nearest in y.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getEntryCount() == 0 || mContent.width() <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        // This marks an entry on every down and move. Tapping the entry already marked keeps it
        // marked, whereas MPAndroidChart's tap clears it.
        if (mHighLightPerTapEnabled && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            float x = mXMin + (event.getX() - mContent.left) / mContent.width() * (mXMax - mXMin);
            Highlight best = null;
            float bestDistance = Float.MAX_VALUE;
            List<ILineDataSet> sets = mData.getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                Entry e = entryForX(sets.get(s), x);
                if (e == null) {
                    continue;
                }
                float d = Math.abs(py(e.getY()) - event.getY());
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
            highlightValues(best == null ? null : new Highlight[]{best});
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }
}
