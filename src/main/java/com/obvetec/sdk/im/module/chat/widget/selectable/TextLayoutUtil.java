package com.obvetec.sdk.im.module.chat.widget.selectable;

import android.text.Layout;
import android.widget.TextView;

/**
 * Maps a point in a TextView to a text offset.
 */
class TextLayoutUtil {

    private TextLayoutUtil() {
    }

    /**
     * x and y are in the view's own coordinates. The line is picked by y, then the character
     * boundary on that line nearest to x. Boundaries inside a surrogate pair are skipped, so an
     * emoji is never split. Without a layout the offset is 0.
     */
    static int getPreciseOffset(TextView textView, int x, int y) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return 0;
        }
        int layoutX = x - textView.getTotalPaddingLeft() + textView.getScrollX();
        int layoutY = y - textView.getTotalPaddingTop() + textView.getScrollY();

        int line = layout.getLineForVertical(layoutY);
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        // The end of a wrapped line is also the start of the next one, so it is measured at this
        // line's right edge.
        boolean wrapped = line < layout.getLineCount() - 1;
        CharSequence text = layout.getText();

        int best = lineStart;
        float bestDistance = Float.MAX_VALUE;
        for (int offset = lineStart; offset <= lineEnd; offset++) {
            if (offset > 0 && offset < text.length()
                    && Character.isHighSurrogate(text.charAt(offset - 1))
                    && Character.isLowSurrogate(text.charAt(offset))) {
                continue;
            }
            float horizontal = wrapped && offset == lineEnd
                    ? layout.getLineRight(line) : layout.getPrimaryHorizontal(offset);
            float distance = Math.abs(horizontal - layoutX);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = offset;
            }
        }
        return best;
    }
}
