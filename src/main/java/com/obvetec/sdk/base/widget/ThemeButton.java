/*
 * A centred button whose background drawable and text color state list come from resource ids
 * supplied by SdkUIConfig, for the primary themed look.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.obvetec.sdk.base.SdkUIConfig;

public class ThemeButton extends AppCompatButton {

    public ThemeButton(Context context) {
        this(context, null);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        Resources res = getResources();
        // Set after super, so these replace any background or text color given by XML attributes
        // or styles.
        setBackground(res.getDrawable(SdkUIConfig.getThemeButtonResId(), null));
        setTextColor(res.getColorStateList(SdkUIConfig.getSlFontWhiteResId(), null));
    }
}
