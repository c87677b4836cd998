/*
 * Draws a volume meter of up to five white bars stacked from the bottom, each bar wider than the
 * one below it. setCurrentLevel sets how many bars are filled.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obvetec.sdk.base.utils.Dimens;

public final class SoundVolumeView extends View {

    private final int color;
    private final int maxLevel;
    private Rect volumeRect;
    private Paint mPaint;
    private int volumeHeight;
    private int dividerHeight;
    private int volumeSpaceWidth;
    private int currentLevel;

    public SoundVolumeView(Context context) {
        this(context, null);
    }

    public SoundVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        color = Color.WHITE;
        maxLevel = 5;
        volumeRect = new Rect();
        mPaint = new Paint();
        currentLevel = 0;
        volumeHeight = Dimens.dpToPx(8.0F);
        dividerHeight = Dimens.dpToPx(8.0F);
        volumeSpaceWidth = Dimens.dpToPx(6.5F);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits all five bars and the four gaps between them: 5 * 8dp + 4 * 8dp = 72dp,
        // converted to pixels.
        setMeasuredDimension(widthMeasureSpec, maxLevel * volumeHeight + (maxLevel - 1) * dividerHeight);
    }

    public void setCurrentLevel(int currentLevel) {
        // Levels above maxLevel are clamped to 5. Zero or a negative level draws no bars, because
        // the draw loop does not run.
        this.currentLevel = currentLevel > maxLevel ? maxLevel : currentLevel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first bar sits at the bottom and is narrower than the full width by four spacing
        // steps. Each loop step moves the rectangle up by one bar plus one gap and widens it by
        // one step, so a fifth bar reaches the full measured width.
        volumeRect.set(0, getMeasuredHeight() - volumeHeight, getMeasuredWidth() - (maxLevel - 1) * volumeSpaceWidth, getMeasuredHeight());
        for (int i = 0; i < currentLevel; i++) {
            canvas.drawRect(volumeRect, mPaint);
            volumeRect.bottom = volumeRect.top - dividerHeight;
            volumeRect.top = volumeRect.bottom - volumeHeight;
            volumeRect.right += volumeSpaceWidth;
        }
    }
}
