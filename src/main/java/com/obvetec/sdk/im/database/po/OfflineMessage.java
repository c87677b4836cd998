package com.obvetec.sdk.im.database.po;

import java.util.List;

/**
 * Holds one conversation's offline summary: chat kind, chat id, unread offline count, the latest
 * message, whether the user was mentioned, and the ids of messages to invalidate. Fields are read
 * and written through plain accessors with no checks.
 */
public class OfflineMessage {
    /**
     * Defaults to 0, which per its comment is a private chat.
     */
    private int chatType;   //0:私聊  1：群聊

    private String chatId;  //会话id

    private int count;  //该会话未读离线消息数量

    private ChatMessageV2PO recentlyMessage;  //离线消息体

    private boolean isMention;  //是否被@

    /**
     * The list is kept and returned by reference and is null until set.
     */
    private List<String> invalidateMsgIds;  //需要作废的消息的msgId集合

    public int getChatType() {
        return chatType;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(final String chatId) {
        this.chatId = chatId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public ChatMessageV2PO getRecentlyMessage() {
        return recentlyMessage;
    }

    public void setRecentlyMessage(final ChatMessageV2PO recentlyMessage) {
        this.recentlyMessage = recentlyMessage;
    }

    public boolean isMention() {
        return isMention;
    }

    public void setMention(final boolean mention) {
        isMention = mention;
    }

    public List<String> getInvalidateMsgIds() {
        return invalidateMsgIds;
    }

    public void setInvalidateMsgIds(List<String> invalidateMsgIds) {
        this.invalidateMsgIds = invalidateMsgIds;
    }
}
