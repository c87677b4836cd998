// Stand-in for the doodle library's DoodlePen (not served by any registry): the tools.
package cn.hzw.doodle;

public enum DoodlePen {
    /** Free-hand line in a colour. */
    BRUSH,
    /** Text items. */
    TEXT,
    /** Free-hand line that shows the picture pixelated. */
    MOSAIC
}
