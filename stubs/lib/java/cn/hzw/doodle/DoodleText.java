// Stand-in for the doodle library's DoodleText (not served by any registry): a text item that
// can be selected and moved. Subclasses measure (resetBounds) and draw (doDraw) the text.
package cn.hzw.doodle;

import android.graphics.Rect;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public abstract class DoodleText extends DoodleItemBase implements IDoodleSelectableItem {

    /** Extra touch area around the bounds, in doodle units (dp on screen). */
    private static final float TOUCH_PADDING = 10;

    private final Rect mBounds = new Rect();
    private final Rect mHitRect = new Rect();
    private String mText;
    private boolean mSelected;

    /** (x, y) is the top-left of the text box, in picture coordinates. */
    public DoodleText(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
        super(doodle, DoodlePen.TEXT, color, size, x, y);
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        updateBounds();
    }

    @Override
    public void setSize(float size) {
        super.setSize(size);
        updateBounds();
    }

    /** Measures the unscaled text box, relative to the location, into bounds. */
    public abstract void resetBounds(Rect bounds);

    /** Measures the text box into bounds and applies the item scale around the pivot. */
    public void resetBoundsScaled(Rect bounds) {
        resetBounds(bounds);
        float px = getPivotX() - getLocation().x;
        float py = getPivotY() - getLocation().y;
        float scale = getScale();
        bounds.set((int) (px - (px - bounds.left) * scale),
                (int) (py - (py - bounds.top) * scale),
                (int) (px + (bounds.right - px) * scale),
                (int) (py + (bounds.bottom - py) * scale));
    }

    private void updateBounds() {
        resetBounds(mBounds);
        // Pivot at the box centre.
        setPivotX(getLocation().x + mBounds.exactCenterX());
        setPivotY(getLocation().y + mBounds.exactCenterY());
        resetBoundsScaled(mBounds);
        refresh();
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        refresh();
    }

    @Override
    public boolean contains(float x, float y) {
        float unit = getDoodle() == null ? 1 : getDoodle().getUnitSize();
        int padding = (int) (TOUCH_PADDING * unit);
        mHitRect.set(mBounds);
        mHitRect.offset((int) getLocation().x, (int) getLocation().y);
        mHitRect.inset(-padding, -padding);
        return mHitRect.contains((int) x, (int) y);
    }
}
