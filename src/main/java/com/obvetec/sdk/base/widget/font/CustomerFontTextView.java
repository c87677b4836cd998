/*
 * A TextView that draws its text in the PangMenZhengDao font from the app assets. Each of the
 * three constructors calls init once the superclass has applied any XML attributes.
 */
package com.obvetec.sdk.base.widget.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 使用自定义字体的TextView
 */
class CustomerFontTextView extends AppCompatTextView {
    public CustomerFontTextView(Context context) {
        super(context);
        init();
    }

    public CustomerFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init() {
        toPangMenZhengDao();
    }


    public void toPangMenZhengDao() {
        // This runs after super(...) has finished, so it replaces any typeface or text style that
        // the layout attributes set.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/PangMenZhengDao.ttf"));
    }

}
