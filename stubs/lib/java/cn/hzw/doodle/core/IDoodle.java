// Stand-in for the doodle library's IDoodle (not served by any registry): the drawing surface
// that items are placed on.
package cn.hzw.doodle.core;

import android.graphics.Bitmap;

public interface IDoodle {

    /** The picture being edited; items use its pixel coordinates. */
    Bitmap getBitmap();

    /** Size in picture pixels that shows as 1 dp on screen. */
    float getUnitSize();

    /** Redraws the surface. */
    void refresh();
}
