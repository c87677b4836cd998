/*
 * Models a combined chat message as chat content. It stores the source chat's type, its nicknames
 * and a list of ItemContent entries. Each entry carries a sender id, nickname and avatar, a
 * message type, a time, text and a nested IChatMessageContent, so entries can hold further
 * content. Both the outer object and its entries copy themselves through clone. If copying throws,
 * clone falls back to Clones.handleCloneException.
 */
package com.obvetec.sdk.im.core.entity.model;

import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.Clones;

import java.util.List;

public class QIMChatCombineMessageContent implements IChatMessageContent {

    //合并消息对应聊天类型（单聊，群聊）
    private int chatType;

    //合并消息对应聊天昵称（单聊：自己昵称，群聊:群昵称）
    private String chatNickname;

    //单聊其他人昵称/群聊没有
    private String otherNickname;

    //合并的文本内容
    private List<ItemContent> contents;

    public int getChatType() {
        return chatType;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public String getChatNickname() {
        return chatNickname;
    }

    public void setChatNickname(final String chatNickname) {
        this.chatNickname = chatNickname;
    }

    public String getOtherNickname() {
        return otherNickname;
    }

    public void setOtherNickname(final String otherNickname) {
        this.otherNickname = otherNickname;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * content.
     */
    public List<ItemContent> getContents() {
        return contents;
    }

    public void setContents(final List<ItemContent> contents) {
        this.contents = contents;
    }

    /**
     * One item inside the combined message. msgType starts at -1 until a setter assigns a value.
     */
    public static class ItemContent implements Cloneable{

        //发送者id/账号
        private String senderId;

        //发送者昵称
        private String senderNickname;

        //发送者头像
        private String senderAvatar;

        //消息类型
        private int msgType = -1;

        //消息时间
        private long time;

        //内容
        private String text;

        //内容
        private IChatMessageContent content;

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(final String senderId) {
            this.senderId = senderId;
        }

        public String getSenderNickname() {
            return senderNickname;
        }

        public void setSenderNickname(final String senderNickname) {
            this.senderNickname = senderNickname;
        }

        public String getSenderAvatar() {
            return senderAvatar;
        }

        public void setSenderAvatar(final String senderAvatar) {
            this.senderAvatar = senderAvatar;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(final int msgType) {
            this.msgType = msgType;
        }

        public long getTime() {
            return time;
        }

        public void setTime(final long time) {
            this.time = time;
        }

        public String getText() {
            return text;
        }

        public void setText(final String text) {
            this.text = text;
        }

        public IChatMessageContent getContent() {
            return content;
        }

        public void setContent(final IChatMessageContent content) {
            this.content = content;
        }

        /**
         * Object.clone makes a shallow copy, so the copy shares the same nested content object: a
         * change to that content through either item shows in both. The String fields are
         * immutable, so sharing them does no harm. Any exception goes to
         * Clones.handleCloneException, and its result is returned.
         */
        @Override
        public ItemContent clone(){
            try {
                return (ItemContent) super.clone();
            }catch (Exception e){
                return Clones.handleCloneException(ItemContent.class, e);
            }
        }
    }

    /**
     * Also shallow: the copy refers to the same contents list and the same ItemContent objects.
     * Adding to or editing the list through the copy therefore affects the original. To get an
     * independent copy, clone each item into a new list.
     */
    @Override
    public QIMChatCombineMessageContent clone(){
        try {
            return (QIMChatCombineMessageContent)super.clone();
        }catch (Exception e){
            return Clones.handleCloneException(QIMChatCombineMessageContent.class, e);
        }
    }

}
