package com.obvetec.sdk.im.module.chat.ui.chat.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * Draws one emoji as an image of a fixed size, centred on the text line. The span keeps the
 * entity it stands for, so selection code can rebuild it.
 */
public class EmojiSpan extends ImageSpan {

    private final Context context;
    private final EmojiEntity emojiEntity;
    private final int width;
    private final int height;

    public EmojiSpan(Context context, Drawable drawable, EmojiEntity emojiEntity, int width, int height) {
        super(drawable);
        this.context = context;
        this.emojiEntity = emojiEntity;
        this.width = width;
        this.height = height;
        drawable.setBounds(0, 0, width, height);
    }

    public Context getContext() {
        return context;
    }

    public EmojiEntity getEmojiEntity() {
        return emojiEntity;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Grows the line to the image height when the font is smaller, keeping the image centred on
     * the font's ascent/descent box.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
            int fontHeight = fontFm.descent - fontFm.ascent;
            if (height > fontHeight) {
                int extra = height - fontHeight;
                fm.ascent = fontFm.ascent - extra / 2;
                fm.descent = fontFm.descent + (extra - extra / 2);
            } else {
                fm.ascent = fontFm.ascent;
                fm.descent = fontFm.descent;
            }
            fm.top = Math.min(fontFm.top, fm.ascent);
            fm.bottom = Math.max(fontFm.bottom, fm.descent);
        }
        return width;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        int transY = top + (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
