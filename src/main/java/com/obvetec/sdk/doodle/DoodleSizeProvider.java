/*
 * Maps a doodle line-size type to a stroke width scaled by the view's unit size, and fixes a text
 * size when it is built. For example, with a unit size of 2, the mid type gives 16 and the text
 * size is 28.
 */
package com.obvetec.sdk.doodle;

public class DoodleSizeProvider {

    public static final int TYPE_LINE_SMALL = 0;
    public static final int TYPE_LINE_MID   = 1;
    public static final int TYPE_LINE_LARGE = 2;

    private final DoodleView doodleView;

    /**
     * Starts at the small type until updateLineSizeType is called. Any int is accepted, and values
     * outside the three constants fall to the default width.
     */
    private int lineSizeType = TYPE_LINE_SMALL;
    /**
     * Computed once in the constructor, so later changes to the view's unit size do not alter it.
     */
    private final float textSize;

    public DoodleSizeProvider(DoodleView doodleView) {
        this.doodleView = doodleView;
        textSize = doodleView.getUnitSize() * 14;
    }

    public void updateLineSizeType(int sizeType) {
        this.lineSizeType = sizeType;
    }

    /**
     * Recomputed on every call from the current unit size, so it follows unit-size changes, unlike
     * textSize.
     */
    public float getLineSize() {
        float factor;
        switch (lineSizeType) {
            case TYPE_LINE_LARGE:
                factor = 13;
                break;
            case TYPE_LINE_MID:
                factor = 8;
                break;
            // Covers TYPE_LINE_SMALL and any unrecognized type, giving a factor of 4.
            default:
                factor = 4;
                break;
        }
        return doodleView.getUnitSize() * factor;
    }

    public float getTextSize() {
        return textSize;
    }
}
