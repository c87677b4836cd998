// Stand-in for the doodle library's IDoodleSelectableItem (not served by any registry): an item
// that can be tapped, selected and moved.
package cn.hzw.doodle.core;

import android.graphics.PointF;
import android.graphics.Rect;

public interface IDoodleSelectableItem extends IDoodleItem {

    boolean isSelected();

    void setSelected(boolean selected);

    /** Bounds relative to the location, with the item scale applied. */
    Rect getBounds();

    PointF getLocation();

    void setLocation(float x, float y);

    /** Whether the point, in picture coordinates, hits the item. */
    boolean contains(float x, float y);
}
