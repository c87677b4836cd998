// Stand-in for the picture selector library's PictureCustomDialog (the customised 2.x is not
// served by any registry): a small centred dialog showing the given layout.
package com.luck.picture.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import com.luck.picture.lib.R;

public class PictureCustomDialog extends Dialog {

    public PictureCustomDialog(Context context, @LayoutRes int layout) {
        super(context, R.style.Picture_Theme_Dialog);
        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
