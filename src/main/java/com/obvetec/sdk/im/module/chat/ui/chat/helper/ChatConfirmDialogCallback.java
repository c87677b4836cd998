/*
 * Receives a yes/no result, such as whether a confirmed deletion succeeded.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.helper;

public interface ChatConfirmDialogCallback {
    void onResponseResult(boolean result);
}
