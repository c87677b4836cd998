/*
 * A frame whose width grows with a voice clip's length. The length is set through setSecond, which
 * requests a new layout.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SoundMessageContainer extends FrameLayout {

    private static final int maxSecond = 60;

    private int second;

    public SoundMessageContainer(Context context) {
        super(context);
    }

    public SoundMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundMessageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public void setSecond(int second) {
        this.second = second;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width runs from 20% of the offered width at 0 seconds to 50% at 60 seconds or more, plus
        // horizontal padding, and is forced EXACTLY. For example, an offered 1000 px at 15 s gives
        // 200 + 300 * 15 / 60 = 275 px plus padding.
        int maxWidth = (int) (width * 0.5f);
        int minWidth = (int) (width * 0.2f);
        int superWidth;
        int paddingWidth = getPaddingStart() + getPaddingEnd();
        if (second < maxSecond) {
            int paddingSpaceWidth = maxWidth - minWidth;
            int useSpaceWidth = (int) (paddingSpaceWidth * 1.0f * second / maxSecond);
            superWidth = useSpaceWidth + minWidth + paddingWidth;
        } else {
            superWidth = maxWidth + paddingWidth;
        }
        int specWidth = MeasureSpec.makeMeasureSpec(superWidth,MeasureSpec.EXACTLY);
        super.onMeasure(specWidth, heightMeasureSpec);
    }
}
