/*
 * Helpers for the soft keyboard: showInput focuses an EditText and asks the input method to show.
 * bind infers keyboard show and hide from changes in the window's visible display height between
 * global layouts. The layout listener follows the given lifecycle: it is added on ON_CREATE and
 * removed on ON_DESTROY. The listener receives the height change in pixels.
 */
package com.obvetec.sdk.doodle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class SoftKeyBoard {
    public static void showInput(EditText editText) {
        // Focus is requested first because the input method shows for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void bind(Activity activity, LifecycleOwner lifecycleOwner, OnSoftKeyBoardChangeListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener observer = new ViewTreeObserver.OnGlobalLayoutListener() {
            // The last accepted visible height in px; 0 means no baseline has been recorded yet.
            int rootViewVisibleHeight;
            final Rect r = new Rect();

            @Override
            public void onGlobalLayout() {
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                final int visibleHeight = r.height();
                // The first layout only records the baseline and reports nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                //根视图显示高度变小超过200，可以看作软键盘显示了
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyBoardChanged(true, rootViewVisibleHeight - visibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                //根视图显示高度变大超过200，可以看作软键盘隐藏了
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyBoardChanged(false, visibleHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        };
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            switch (event) {
                case ON_CREATE:
                    activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(observer);
                    break;
                case ON_DESTROY:
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(observer);
                    break;
                default:
                    break;
            }
        });
    }


    public interface OnSoftKeyBoardChangeListener {
        void onKeyBoardChanged(boolean isShow, int height);
    }
}
