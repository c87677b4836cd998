/*
 * A centred button using the outlined theme background and theme font color state list whose
 * resource ids come from SdkUIConfig.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.obvetec.sdk.base.SdkUIConfig;

public class ThemeStrokeButton extends AppCompatButton {

    public ThemeStrokeButton(Context context) {
        this(context, null);
    }

    public ThemeStrokeButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ThemeStrokeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        Resources res = getResources();
        // Applied after super, so they replace any background or text color from XML or styles.
        setBackground(res.getDrawable(SdkUIConfig.getThemeStrokeButtonResId(), null));
        setTextColor(res.getColorStateList(SdkUIConfig.getSlFontThemeResId(), null));
    }
}
