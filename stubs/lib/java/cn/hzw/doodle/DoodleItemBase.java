// Stand-in for the doodle library's DoodleItemBase (not served by any registry): pen, colour,
// size, location and scale pivot shared by the items.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.PointF;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;

public abstract class DoodleItemBase implements IDoodleItem {

    private final IDoodle mDoodle;
    private DoodlePen mPen;
    private IDoodleColor mColor;
    private float mSize;
    private final PointF mLocation = new PointF();
    private float mPivotX;
    private float mPivotY;
    private float mScale = 1;

    /** Only stores the values: subclasses may not be initialised yet. */
    protected DoodleItemBase(IDoodle doodle, DoodlePen pen, IDoodleColor color, float size, float x, float y) {
        mDoodle = doodle;
        mPen = pen;
        mColor = color;
        mSize = size;
        mLocation.set(x, y);
        mPivotX = x;
        mPivotY = y;
    }

    public IDoodle getDoodle() {
        return mDoodle;
    }

    public DoodlePen getPen() {
        return mPen;
    }

    public void setPen(DoodlePen pen) {
        mPen = pen;
        refresh();
    }

    public IDoodleColor getColor() {
        return mColor;
    }

    public void setColor(IDoodleColor color) {
        mColor = color;
        refresh();
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        mSize = size;
        refresh();
    }

    public PointF getLocation() {
        return mLocation;
    }

    /** Moves the item; the pivot moves with it. */
    public void setLocation(float x, float y) {
        mPivotX += x - mLocation.x;
        mPivotY += y - mLocation.y;
        mLocation.set(x, y);
        refresh();
    }

    public float getPivotX() {
        return mPivotX;
    }

    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
    }

    public float getPivotY() {
        return mPivotY;
    }

    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
    }

    public float getScale() {
        return mScale;
    }

    public void refresh() {
        if (mDoodle != null) {
            mDoodle.refresh();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // doDraw works relative to the location; the scale is applied around the pivot.
        canvas.translate(mLocation.x, mLocation.y);
        canvas.scale(mScale, mScale, mPivotX - mLocation.x, mPivotY - mLocation.y);
        doDraw(canvas);
        canvas.restore();
    }

    /** Draws the item with the origin at its location. */
    protected abstract void doDraw(Canvas canvas);
}
