/*
 * Holds a sticker message's content, one image URL, and copies it through clone; the copy shares
 * the same String, which cannot change.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

/*
 * 消息：表情
 *
 */
public class ChatStickerMessageContent implements IChatMessageContent {
    /**
     * 表情图片地址
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public ChatStickerMessageContent clone() {
        try {
            return (ChatStickerMessageContent) super.clone();
        } catch (Exception e) {
            // Any exception while copying goes to Clones.handleCloneException, whose result is
            // returned.
            return Clones.handleCloneException(ChatStickerMessageContent.class, e);
        }
    }
}
