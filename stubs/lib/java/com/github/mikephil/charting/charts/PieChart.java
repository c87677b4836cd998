// Stand-in for MPAndroidChart's PieChart (the library is published on JitPack only, which no
// registry here serves): slices as arcs with an optional hole, centre text, entry labels, values
// inside or outside the slices, the legend, a tap highlight and drag rotation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mRotateEnabled = true;
    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    private float mRotationAngle = 270f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private int mCenterTextColor = Color.BLACK;

    private final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** Centre and radius of the last draw, used to map touches. */
    private float mCenterX, mCenterY, mRadius;
    private float mTouchStartAngle, mLastTouchAngle, mAngularVelocity;
    private long mLastTouchTime;
    private boolean mRotating;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** true: values are drawn as their share of the sum, in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Radius of the hole in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = normalize(angle);
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    /** In sp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    private List<String> legendLabels() {
        List<String> labels = new ArrayList<>();
        PieDataSet set = mData == null ? null : mData.getDataSet();
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                labels.add(set.getEntryForIndex(i).getLabel());
            }
        }
        return labels;
    }

    private List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<>();
        PieDataSet set = mData == null ? null : mData.getDataSet();
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                colors.add(set.getColor(i));
            }
        }
        return colors;
    }

    private boolean isHighlighted(int index) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if ((int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = mData == null ? null : mData.getDataSet();
        float sum = mData == null ? 0f : mData.getYValueSum();
        List<String> labels = legendLabels();
        RectF content = contentRect(labels);
        boolean outsideValues = set != null && set.isDrawValuesEnabled()
                && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        mCenterX = content.centerX();
        mCenterY = content.centerY();
        mRadius = Math.max(0f, Math.min(content.width(), content.height()) / 2f - dp(outsideValues ? 0f : 4f));
        if (outsideValues) {
            mRadius *= 1f / (1f + set.getValueLinePart1Length() + 0.15f);
        }
        if (set != null && sum > 0f) {
            drawSlices(canvas, set, sum);
        }
        drawHole(canvas);
        drawCenterText(canvas);
        if (set != null && sum > 0f) {
            drawValues(canvas, set, sum);
        }
        drawLegend(canvas, labels, legendColors());
        drawDescription(canvas);
    }

    private void drawSlices(Canvas canvas, PieDataSet set, float sum) {
        float angle = mRotationAngle;
        // A highlighted slice is moved outward by a fixed 8 dp along its middle direction here.
        // The library instead takes the distance from the data set's selection shift and draws the
        // highlighted slice with a larger radius.
        float shift = dp(8f);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / sum * 360f * mPhaseY;
            float gap = set.getEntryCount() > 1 && mRadius > 0
                    ? (float) Math.toDegrees(dp(set.getSliceSpace()) / mRadius) : 0f;
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float dx = 0f;
            float dy = 0f;
            if (isHighlighted(i) && set.isHighlightEnabled()) {
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
            }
            RectF oval = new RectF(mCenterX - mRadius + dx, mCenterY - mRadius + dy,
                    mCenterX + mRadius + dx, mCenterY + mRadius + dy);
            mPaint.setColor(set.getColor(i));
            if (sweep - gap > 0f) {
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, mPaint);
            }
            angle += sweep;
        }
    }

    private void drawHole(Canvas canvas) {
        if (!mDrawHole) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(100);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setAlpha(255);
        }
        mPaint.setColor(mHoleColor);
        canvas.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadiusPercent / 100f, mPaint);
    }

    private void drawCenterText(Canvas canvas) {
        if (!mDrawCenterText || TextUtils.isEmpty(mCenterText)) {
            return;
        }
        float inner = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : mRadius;
        int width = (int) Math.max(1f, inner * 2f * 0.9f);
        // The size is converted to pixels as sp here, while the library converts the centre text
        // size as dp, so the text differs when the font scale is not 1.
        mCenterTextPaint.setTextSize(sp(mCenterTextSize));
        mCenterTextPaint.setColor(mCenterTextColor);
        StaticLayout layout = new StaticLayout(mCenterText, mCenterTextPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(mCenterX - width / 2f, mCenterY - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private void drawValues(Canvas canvas, PieDataSet set, float sum) {
        float angle = mRotationAngle;
        float inner = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
        // Values and entry labels both use a fixed 10 sp here. The library sizes values by the
        // data set's value text size and entry labels by the chart's own entry label text size.
        mTextPaint.setTextSize(sp(10f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / sum * 360f * mPhaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            angle += sweep;
            float value = mUsePercentValues ? Math.abs(e.getValue()) / sum * 100f : e.getValue();
            String text = set.isDrawValuesEnabled() ? set.getValueFormatter().getFormattedValue(value, e, 0) : null;
            float ring = (inner + mRadius) / 2f;
            if (mDrawEntryLabels && !TextUtils.isEmpty(e.getLabel())) {
                // Entry labels are always white here. The library also defaults to white but lets
                // setEntryLabelColor change it.
                mTextPaint.setColor(Color.WHITE);
                canvas.drawText(e.getLabel(), mCenterX + cos * ring, mCenterY + sin * ring, mTextPaint);
            }
            if (text == null) {
                continue;
            }
            mTextPaint.setColor(set.getValueTextColor());
            if (set.getYValuePosition() == PieDataSet.ValuePosition.INSIDE_SLICE) {
                float y = mCenterY + sin * ring + (mDrawEntryLabels ? mTextPaint.getFontSpacing() : 0f);
                canvas.drawText(text, mCenterX + cos * ring, y, mTextPaint);
                continue;
            }
            // Value line: out from the slice, then level towards the side of the slice.
            float r0 = mRadius * set.getValueLinePart1OffsetPercentage() / 100f;
            float r1 = mRadius * (1f + set.getValueLinePart1Length());
            float x1 = mCenterX + cos * r1;
            float y1 = mCenterY + sin * r1;
            float x2 = x1 + (cos >= 0 ? 1 : -1) * mRadius * set.getValueLinePart2Length();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setColor(set.getColor(i));
            canvas.drawLine(mCenterX + cos * r0, mCenterY + sin * r0, x1, y1, mPaint);
            canvas.drawLine(x1, y1, x2, y1, mPaint);
            mTextPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(text, x2 + (cos >= 0 ? 1 : -1) * dp(2f), y1 + mTextPaint.getTextSize() / 3f, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /** Angle of a point around the centre, degrees clockwise from 3 o'clock. */
    private float angleOf(float x, float y) {
        return normalize((float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX)));
    }

    /** Index of the slice under the angle, or -1. */
    private int sliceAt(float angle) {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        float sum = mData == null ? 0f : mData.getYValueSum();
        if (set == null || sum <= 0f) {
            return -1;
        }
        float rel = normalize(angle - mRotationAngle);
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f;
            if (rel >= start && rel < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    private final Runnable mFling = new Runnable() {
        @Override
        public void run() {
            mAngularVelocity *= mDragDecelerationFrictionCoef;
            // Each step turns by the current speed times a fixed 16 ms here. The library
            // multiplies by the time actually passed since its previous step.
            if (Math.abs(mAngularVelocity) < 0.1f) {
                return;
            }
            // The speed is in degrees per second and a frame is about 16 ms.
            setRotationAngle(mRotationAngle + mAngularVelocity * 0.016f);
            postOnAnimation(this);
        }
    };

    /**
     * A drag turns the pie (when rotation is on) and keeps turning after release, slowed by the
     * friction coefficient; a tap marks or unmarks the slice under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        float angle = angleOf(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mFling);
                mTouchStartAngle = angle - mRotationAngle;
                mLastTouchAngle = angle;
                mLastTouchTime = event.getEventTime();
                mAngularVelocity = 0f;
                mRotating = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mRotateEnabled) {
                    float delta = normalize(angle - mLastTouchAngle + 180f) - 180f;
                    long dt = Math.max(1L, event.getEventTime() - mLastTouchTime);
                    mAngularVelocity = delta * 1000f / dt;
                    if (Math.abs(delta) > 0.5f) {
                        mRotating = true;
                    }
                    mLastTouchAngle = angle;
                    mLastTouchTime = event.getEventTime();
                    setRotationAngle(angle - mTouchStartAngle);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mRotating) {
                    postOnAnimation(mFling);
                } else if (mHighLightPerTapEnabled) {
                    float distance = (float) Math.hypot(event.getX() - mCenterX, event.getY() - mCenterY);
                    int index = distance <= mRadius ? sliceAt(angle) : -1;
                    if (index < 0 || isHighlighted(index)) {
                        highlightValues(null);
                    } else {
                        PieEntry e = mData.getDataSet().getEntryForIndex(index);
                        highlightValues(new Highlight[]{new Highlight(index, e.getValue(), 0)});
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
