/*
 * A TextView that claims a touch only when setLinkHitFlag(true) is called while super.onTouchEvent
 * runs; otherwise it returns false, so the event goes on to other handlers. It is also
 * non-editable and shows no context menu items.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;

/**
 * 可点击的TextView
 */

public class IncludeLinkTextView extends androidx.appcompat.widget.AppCompatTextView {
    public IncludeLinkTextView(Context context) {
        super(context);
    }

    public IncludeLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IncludeLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Whether the current touch event hit a link; reset before each
     * touch event is handled and set from outside via setLinkHitFlag.
     */
    private boolean mLinkHitFlag = false;

    public void setLinkHitFlag(boolean hitFlag) {
        mLinkHitFlag = hitFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLinkHitFlag = false;
        super.onTouchEvent(event);
        // super's own result is ignored; only the flag decides whether the touch is consumed.
        return mLinkHitFlag;
    }

    @Override
    protected boolean getDefaultEditable() {
        return false;
    }

    /**
     * The empty body adds no items.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

}
