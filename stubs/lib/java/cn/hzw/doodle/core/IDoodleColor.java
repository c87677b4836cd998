// Stand-in for the doodle library's IDoodleColor (not served by any registry): how an item's
// paint is coloured.
package cn.hzw.doodle.core;

import android.graphics.Paint;

public interface IDoodleColor {

    /** Sets up the paint that draws the item. */
    void config(IDoodleItem item, Paint paint);

    IDoodleColor copy();
}
