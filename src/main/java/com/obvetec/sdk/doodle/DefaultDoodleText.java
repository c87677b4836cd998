/*
 * A doodle text item that lays its text out with a StaticLayout, so text wraps at the doodle
 * view's measured width and may span several lines. resetBounds and doDraw each build a fresh
 * layout from mText and mPaint at the current size. setText stores the text, then recomputes
 * bounds and pivot so the item transforms about its new centre.
 */
package com.obvetec.sdk.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;

public class DefaultDoodleText extends DoodleText {
  private Rect mRect = new Rect();
  private final TextPaint mPaint = new TextPaint();
  /**
   * The text that getText returns and that every layout is built from.
   */
  private String mText;

  public DefaultDoodleText(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
    super(doodle, text, size, color, x, y);
    setPen(DoodlePen.TEXT);
    mText = text;
    setSize(size);
    setColor(color);
  }

  @Override
  public String getText() {
    return mText;
  }

  @Override
  public void setText(String text) {
    mText = text;
    resetBounds(mRect);
    // The pivot is the bounds centre measured from the location: bounds 200 by 60 at location (10,
    // 20) give pivot (110, 50).
    setPivotX(getLocation().x + mRect.width() / 2f);
    setPivotY(getLocation().y + mRect.height() / 2f);
    resetBoundsScaled(getBounds());
    refresh();
  }


  @Override
  public void resetBounds(Rect bounds) {
    // Empty text leaves the passed rect unchanged.
    if (TextUtils.isEmpty(mText)) {
      return;
    }

    mPaint.setTextSize(getSize());
    mPaint.setStyle(Paint.Style.FILL);
    StaticLayout layout = createLayout();
    int width = 0;
    int lineCount = layout.getLineCount();
    // Width is the widest line, truncated: lines of 120.4 and 88 pixels give 120.
    for (int i = 0; i < lineCount; i++) {
      width = (int) Math.max(width, layout.getLineWidth(i));
    }
    bounds.set(0, 0, width, layout.getHeight());
    // After the offset the rect spans height to twice height; a 40 px layout gives top 40 and
    // bottom 80.
    bounds.offset(0, layout.getHeight());
  }

  @Override
  public void doDraw(Canvas canvas) {
    getColor().config(this, mPaint);
    mPaint.setTextSize(getSize());
    mPaint.setStyle(Paint.Style.FILL);

    canvas.save();
    canvas.translate(0, getBounds().height() / getScale());
    if (TextUtils.isEmpty(mText)) {
      canvas.drawText("", 0, 0, mPaint);
    } else {
      createLayout().draw(canvas);
    }
    canvas.restore();
  }

  private int getTextWidth() {
    IDoodle doodle = getDoodle();
    // Without a doodle the layout is built with a wrap width of 0.
    if (doodle == null) {
      return 0;
    }
    return ((View) doodle).getMeasuredWidth();
  }

  private StaticLayout createLayout() {
    return new StaticLayout(mText, mPaint, getTextWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
  }
}
