/*
 * View that paints an anti-aliased filled circle on top of its normal drawing, in a color that
 * defaults to red and can be changed with setColor.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled circle in the configured color.
 */
public class CircleImageView extends View {

    Paint paint = new Paint();
    int mColor = Color.RED;
    public CircleImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        paint.setColor(mColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        // Integer division: a 101 px wide view gets center x 50 and radius 50. The radius follows
        // the width alone; height only sets the vertical center.
        canvas.drawCircle(getWidth()/2, getHeight()/2  ,getWidth()/2, paint);
    }

    public void setColor(int color) {
        // Only stores the color, which is applied on the next draw pass; this method requests no
        // redraw itself.
        mColor = color;
    }
}
