package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.view.View;

import androidx.annotation.DrawableRes;

/**
 * One entry of the "more" panel: an icon, a name, a type used to find or remove it, and the
 * action run when it is tapped.
 */
public abstract class ChatMoreMenu implements View.OnClickListener {

    @DrawableRes
    private final int icon;
    private final String name;
    private final int type;

    public ChatMoreMenu(@DrawableRes int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public abstract void onClick(View v);
}
