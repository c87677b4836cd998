/*
 * A click span that, on each tap, copies its own intercept flag onto a hosting SelectableTextView
 * and then calls an overridable hook, passing whether a long press on the view marked it first.
 */
package com.obvetec.sdk.im.module.chat.widget.text;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class SelectableClickableSpan extends ClickableSpan {

    private boolean mInterceptClick = false;

    private boolean inLongClick = false;

    @Override
    public final void onClick(@NonNull View widget) {
        if (widget instanceof SelectableTextView) {
            ((SelectableTextView) widget).setInterceptClick(mInterceptClick);
        }
        onClick(widget, inLongClick);
        // Clearing here means a long-press mark affects only the next click. A later plain tap
        // reports false again.
        inLongClick = false;
    }

    protected void onClick(@NonNull View widget, boolean inLongClick) {

    }

    void inLongClick() {
        inLongClick = true;
    }

    public void setInterceptClick(boolean interceptClick) {
        mInterceptClick = interceptClick;
    }
}
