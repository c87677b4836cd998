/*
 * Defines a sticker group: its tab icon, given as a drawable resource or a Uri, plus indexed
 * access to its stickers.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.emotion;

import android.net.Uri;

import androidx.annotation.DrawableRes;

public interface StickerGroupModel<Child extends StickerChildModel> {

    @DrawableRes
    int getGroupIconRes();

    Uri getGroupIcon();

    Child getChild(int childPos);

}
