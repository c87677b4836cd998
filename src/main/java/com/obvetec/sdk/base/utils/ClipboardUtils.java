package com.obvetec.sdk.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obvetec.sdk.base.BaseSdkManager;

public class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts the text on the system clipboard as plain text.
     */
    public static void clipData(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) BaseSdkManager.getApp()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
