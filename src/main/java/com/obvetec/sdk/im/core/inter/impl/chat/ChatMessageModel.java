/*
 * Carries one chat message: a client id, a server id and a server timestamp, the conversation type
 * and id, either a typed content object or plain text, sender details and a delivery status. A
 * model is filled either through its setters, as when it is built from server data, or through the
 * Builder. The Builder covers only the fields a sender supplies and fills in a random msgId when
 * none is given. It also derives the message type from whichever of text or content was set last.
 */
package com.obvetec.sdk.im.core.inter.impl.chat;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.inter.IChatMessageContent;
import com.obvetec.sdk.im.core.utils.IDs;

public class ChatMessageModel {
    /**
     * The status values are 0, 1, 2, 4 and 5, with no 3, and the status field starts at
     * STATUS_NO_SEND.
     */
    public static final int STATUS_NO_SEND=0;//消息未发送成功
    public static final int STATUS_SEND=1;//消息发送成功
    public static final int STATUS_READ=2;//消息已读
    public static final int STATUS_DELETED=4;//消息已删除
    public static final int STATUS_RECALLED=5;//消息撤回

    /**
     * Stays 0 unless set. ChatChatMessageService's history check treats -1 here as invalid and
     * sorts replies by this value.
     */
    private long  serverId;//消息服务端id

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public int getChatType() {
        return chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public IChatMessageContent getMessageContent() {
        return messageContent;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public int getStatus() {
        return status;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setServerReceivedTs(long serverReceivedTs) {
        this.serverReceivedTs = serverReceivedTs;
    }

    public void setMessageContent(IChatMessageContent messageContent) {
        this.messageContent = messageContent;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public void setChatId(final String chatId) {
        this.chatId = chatId;
    }

    public void setSenderId(final String senderId) {
        this.senderId = senderId;
    }

    public void setSenderNickname(final String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public void setSenderAvatar(final String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    //消息id--未指定时随机生成
    private String msgId;
    //消息类型
    private int msgType = -1;
    //服务端接收时间戳
    private long serverReceivedTs;
    /**
     * -1 is the starting value both here and in the Builder, so a model built without setChatType
     * keeps -1.
     */
    private int chatType = -1;// 会话类型
    private String chatId;// 会话iD
    private IChatMessageContent messageContent;// 消息内容
    private String text;// 文本内容

    //发送方id
    private String senderId;
    //发送方昵称
    private String senderNickname;
    //发送方头像
    private String senderAvatar;

    //发送状态  STATUS_NO_SEND  STATUS_SEND
    private int status=STATUS_NO_SEND;

    /**
     * This is the only way to obtain a Builder, because the Builder's constructor is private.
     */
    public static Builder newBuilder(){
        return new ChatMessageModel.Builder();
    }

    /**
     * Collects the sender-side fields. build copies them into a new model and leaves serverId,
     * serverReceivedTs, the sender fields and status at their defaults: 0, null and
     * STATUS_NO_SEND.
     */
    public static class Builder {
        private String msgId;
        private int chatType = -1;// 会话类型
        private String chatId;// 会话iD
        private IChatMessageContent messageContent;// 消息内容
        private String text;// 文本内容
        private int msgType = -1;

        private Builder() {
        }

        public Builder setMsgId(final String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setChatType(final int chatType) {
            this.chatType = chatType;
            return this;
        }

        public Builder setChatId(final String chatId) {
            this.chatId = chatId;
            return this;
        }

        /**
         * Sets msgType from the content through ChatMessageType.getMsgType and overwrites any type
         * that setText gave, so the later of the two calls decides msgType. For example, setText
         * followed by setMessageContent keeps the content's type, while the reverse order gives 1.
         */
        public Builder setMessageContent(final IChatMessageContent messageContent) {
            this.messageContent = messageContent;
            this.msgType= ChatMessageType.getMsgType(messageContent);
            return this;
        }

        public Builder setText(final String text) {
            this.text = text;
            this.msgType=1;
            return this;
        }

        public ChatMessageModel build() {
            ChatMessageModel model = new ChatMessageModel();
            // A null msgId is replaced by IDs.uuid(), the same generator that
            // ChatChatMessageService.generateMsgId uses, so every built model has an id. An
            // explicitly set empty string is kept as it is.
            model.setMsgId(msgId==null? IDs.uuid():msgId);
            model.setText(text);
            model.setChatType(chatType);
            model.setChatId(chatId);
            model.setMsgType(msgType);
            model.setMessageContent(messageContent);
            return model;
        }
    }
}
