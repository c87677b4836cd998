/*
 * Describes an image carried by a chat message: an original address, a thumbnail address, an etag,
 * and a flag that is true when the original exists and false when there is only the thumbnail. The
 * fields are plain and unchecked and default to null or false; clone makes a shallow copy so the
 * content can be duplicated with its message.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

/*
 * 消息：图片
 *
 */
public class ChatImageMessageContent implements IChatMessageContent {
    /**
     * 原始图片地址
     */
    private String originalUrl;

    /**
     * 缩略图地址
     */
    private String thumbUrl;

    /**
     * 为true代表有原图，false代表只有缩略图
     */
    private boolean isOriginal;

    private String etag;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getEtag() {
        return etag;
    }

    public void setThumbUrl(final String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setOriginal(final boolean original) {
        isOriginal = original;
    }

    public void setOriginalUrl(final String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setEtag(final String etag) {
        this.etag = etag;
    }

    /**
     * Object.clone copies the flag by value and shares the three strings. A failure goes to
     * Clones.handleCloneException, and its return value is returned.
     */
    @Override
    public ChatImageMessageContent clone() {
        try {
            return (ChatImageMessageContent)super.clone();
        }catch (Exception e){
            return Clones.handleCloneException(ChatImageMessageContent.class,e);
        }
    }
}
