package com.obvetec.school.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obvetec.sdk.base.utils.device.QMUIDisplayHelper;

/**
 * Base of the app's centred dialogs: the window is 80% of the screen width, as high as its
 * content, and sits in the middle of the screen.
 */
public class BDialog extends Dialog {

    private static final float WIDTH_RATIO = 0.8f;

    public BDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = (int) (QMUIDisplayHelper.getScreenWidth(getContext()) * WIDTH_RATIO);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }
}
