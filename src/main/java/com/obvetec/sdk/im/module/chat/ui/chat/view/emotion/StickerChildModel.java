/*
 * Describes a single sticker, exposed only as the Uri its image is loaded from.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.emotion;

import android.net.Uri;

public interface StickerChildModel {

    Uri getEmotionUri();

}
