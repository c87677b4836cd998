// Stand-in for the doodle library's IDoodleItem (not served by any registry): one drawn element
// (a path or a text) of a doodle.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {

    /** Draws the item on a canvas that uses picture coordinates. */
    void draw(Canvas canvas);
}
