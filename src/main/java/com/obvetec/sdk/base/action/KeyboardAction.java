/*
 * Default methods that show, hide or toggle the soft keyboard through the InputMethodManager taken
 * from the given view's context. Each one returns without effect when the view is null or the
 * service lookup gives null.
 */
package com.obvetec.sdk.base.action;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * description: 键盘相关事件意图
 */
public interface KeyboardAction {


    /**
     * 显示键盘
     */
    default void showKeyboard(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    default void hideKeyboard(View view) {

        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Hiding works through the view's window token, so the view should be attached to a
        // window; HIDE_NOT_ALWAYS is the flag passed for the hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    default void toggleSoftInput(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        imm.toggleSoftInput(0, 0);
    }

}
