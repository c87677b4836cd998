/*
 * A chainable builder for one title-bar menu entry: each setter returns a TitleMenu so calls can
 * be chained, and getView yields the view to place in the bar.
 */
package com.obvetec.sdk.base.widget.titlebar;

import android.view.View;

import androidx.annotation.DrawableRes;

public interface TitleMenu {

    TitleMenu setView(View view);

    TitleMenu setText(CharSequence text);

    TitleMenu setImageResource(@DrawableRes int res);

    TitleMenu setOnClickListener(View.OnClickListener listener);

    View getView();
}
