package com.quatatec.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots for a pager: one small dot per page and a wider dot that slides over them as the
 * pages scroll. Configure it with the chained setters (sizes and margin in dp), then call show();
 * until then it draws nothing. Feed it the pager's scroll through onPageScrolled.
 */
public class PagerIndicatorView extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scrollPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private int count;
    private float margin;
    private float normalWidth;
    private float normalHeight;
    private float scrollWidth;
    private float scrollHeight;
    private boolean shown;

    private int position;
    private float positionOffset;

    public PagerIndicatorView(Context context) {
        this(context, null);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        margin = 8 * density;
        normalWidth = 6 * density;
        normalHeight = 6 * density;
        scrollWidth = 16 * density;
        scrollHeight = 6 * density;
        normalPaint.setColor(0x33000000);
        scrollPaint.setColor(0xFF3D7EFF);
    }

    /**
     * @param count number of pages
     */
    public PagerIndicatorView setCount(int count) {
        this.count = Math.max(0, count);
        position = Math.min(position, Math.max(0, this.count - 1));
        return this;
    }

    /**
     * @param margin gap between two dots in dp
     */
    public PagerIndicatorView setMargin(int margin) {
        this.margin = margin * density;
        return this;
    }

    public PagerIndicatorView setNormalDotSize(int width, int height) {
        normalWidth = width * density;
        normalHeight = height * density;
        return this;
    }

    public PagerIndicatorView setNormalDotColor(int color) {
        normalPaint.setColor(color);
        return this;
    }

    /**
     * @param width  width of the sliding dot in dp
     * @param height height of the sliding dot in dp
     */
    public PagerIndicatorView setScrollDotWidth(int width, int height) {
        scrollWidth = width * density;
        scrollHeight = height * density;
        return this;
    }

    public PagerIndicatorView setScrollDotColor(int color) {
        scrollPaint.setColor(color);
        return this;
    }

    /**
     * Applies the settings and starts drawing.
     */
    public void show() {
        shown = true;
        requestLayout();
        invalidate();
    }

    /**
     * @param position       the page shown at the left
     * @param positionOffset how far (0 to 1) the next page has moved in
     */
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    private float pitch() {
        return normalWidth + margin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float contentWidth = count > 0 ? (count - 1) * pitch() + Math.max(normalWidth, scrollWidth) : 0;
        float contentHeight = Math.max(normalHeight, scrollHeight);
        int width = (int) Math.ceil(contentWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(contentHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown || count == 0) {
            return;
        }
        float contentWidth = (count - 1) * pitch() + Math.max(normalWidth, scrollWidth);
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // the dots are centered in the view
        float left = getPaddingLeft() + Math.max(0, (innerWidth - contentWidth) / 2f);
        float firstCenterX = left + Math.max(normalWidth, scrollWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            float cx = firstCenterX + i * pitch();
            drawDot(canvas, cx, centerY, normalWidth, normalHeight, normalPaint);
        }
        float offset = Math.max(0f, Math.min(1f, positionOffset));
        float scrollX = firstCenterX + Math.min(position + offset, count - 1) * pitch();
        drawDot(canvas, scrollX, centerY, scrollWidth, scrollHeight, scrollPaint);
    }

    private void drawDot(Canvas canvas, float cx, float cy, float width, float height, Paint paint) {
        rect.set(cx - width / 2f, cy - height / 2f, cx + width / 2f, cy + height / 2f);
        float radius = Math.min(width, height) / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
