/*
 * Holds the offline messages for one conversation: its chatType, chatId, a count and the
 * ChatMessageModel list, all set through the constructor and changeable by setters.
 */
package com.obvetec.sdk.im.core.entity;

import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;

import java.util.List;

public class OfflineMessageModel {

    //会话类型
    private int chatType;
    //如果是单聊则是imid,如果是群聊则是groupId
    private String chatId;
    //离线消息数
    private int count;
    //离线消息列表
    private List<ChatMessageModel> messageList;

    /**
     * Stores the list reference as given, so later changes to that list show through
     * getMessageList; count is kept exactly as passed and is not taken from the list size.
     */
    public OfflineMessageModel(int chatType, String chatId, int count, List<ChatMessageModel> messageList) {
        this.chatType = chatType;
        this.chatId = chatId;
        this.count = count;
        this.messageList = messageList;
    }

    public int getChatType() {
        return chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public int getCount() {
        return count;
    }

    public List<ChatMessageModel> getMessageList() {
        return messageList;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMessageList(final List<ChatMessageModel> messageList) {
        this.messageList = messageList;
    }
}
