/*
 * A centred button styled from the common config's negative background and negative font color
 * resource ids in SdkUIConfig.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.obvetec.sdk.base.SdkUIConfig;

public class ThemeNegativeButton extends AppCompatButton {
    public ThemeNegativeButton(Context context) {
        this(context, null);
    }

    public ThemeNegativeButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ThemeNegativeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        Resources res = getResources();
        // Applied after super, so they replace any background or text color from XML attributes or
        // styles.
        setBackground(res.getDrawable(SdkUIConfig.getCommonConfig().getBtnNegativeResId(), null));
        setTextColor(res.getColorStateList(SdkUIConfig.getCommonConfig().getSlFontNegativeResId(), null));
    }
}
