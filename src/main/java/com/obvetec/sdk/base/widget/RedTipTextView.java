/*
 * Draws a filled red dot on top of the parent class's text drawing whenever a flag is on. onDraw
 * lets the parent draw first, then adds the dot with its top touching the view's top edge and its
 * centre on the inner edge of the right padding. setShowTip stores the flag and invalidates, so
 * the dot appears or disappears on the next frame.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.obvetec.sdk.base.utils.Dimens;

public class RedTipTextView extends ButtonTextView{
    protected Paint mPaint;
    protected int mCircleWidth;
    private boolean isShowTip;
    public RedTipTextView(Context context) {
        this(context,null);
    }

    public RedTipTextView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public RedTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The default diameter is 5dp converted to pixels; setCircleWidth replaces it with a raw
        // pixel value.
        mCircleWidth = Dimens.dpToPx(5.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isShowTip){
            float cx = getWidth()-getPaddingRight();
            // Centre y and radius both use integer halving, so an odd diameter loses a pixel: 15px
            // gives centre y 7 and radius 7.
            canvas.drawCircle(cx,mCircleWidth/2,mCircleWidth/2,mPaint);
        }
    }
    public void setCircleWidth(int circleWidth){
        this.mCircleWidth = circleWidth;
    }

    public boolean isShowTip() {
        return isShowTip;
    }

    public void setShowTip(boolean showTip) {
        isShowTip = showTip;
        invalidate();
    }
}
