/*
 * Immutable pair of an emoji's text and the drawable resource id that EmojiManager draws in its
 * place.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.emoji;

public class EmojiEntity {
    //多个字符
    private final String emoji;
    private final int src;

    public EmojiEntity(String emoji, int src) {
        this.emoji = emoji;
        this.src = src;
    }

    /**
     * 获取多个字符
     */
    public String getEmoji() {
        return emoji;
    }

    public int getSrc() {
        return src;
    }
}
