/*
 * Holds one row that combines a chat message's fields with contact, group-remark and sender
 * fields. It derives the sender name and avatar to show, falling back from the most specific
 * non-empty value to the raw sender value.
 */
package com.obvetec.sdk.im.database.po;

import android.text.TextUtils;

public class ChatMsgJoinResult {
    private String msgId;
    private String contactName;
    private String contactRemark;
    private String contactAvatar;
    private String groupRemark;
    private String sendName;
    private String sendId;
    private String sendAvatar;
    private int msgType;
    private String chatId;
    private int chatType;
    private String msgContent;
    private long sendMsgTime;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactRemark() {
        return contactRemark;
    }

    public void setContactRemark(String contactRemark) {
        this.contactRemark = contactRemark;
    }

    public String getContactAvatar() {
        return contactAvatar;
    }

    public void setContactAvatar(String contactAvatar) {
        this.contactAvatar = contactAvatar;
    }

    public String getGroupRemark() {
        return groupRemark;
    }

    public void setGroupRemark(String groupRemark) {
        this.groupRemark = groupRemark;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getSendAvatar() {
        return sendAvatar;
    }

    public void setSendAvatar(String sendAvatar) {
        this.sendAvatar = sendAvatar;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getSendMsgTime() {
        return sendMsgTime;
    }

    public void setSendMsgTime(long sendMsgTime) {
        this.sendMsgTime = sendMsgTime;
    }

    /**
     * Checks contactRemark, then groupRemark, then contactName, skipping null or empty values. For
     * example, a null contactRemark, groupRemark "Bo" and contactName "Bob" give "Bo". If all
     * three are empty, it returns sendName, which may itself be null.
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(contactRemark)) {
            return contactRemark;
        } else if (!TextUtils.isEmpty(groupRemark)) {
            return groupRemark;
        } else if (!TextUtils.isEmpty(contactName)) {
            return contactName;
        }
        return sendName;
    }

    /**
     * Prefers a non-empty contactAvatar, else returns sendAvatar as is, even when that is null or
     * empty.
     */
    public String getShowAvatar() {
        if (!TextUtils.isEmpty(contactAvatar)){
            return contactAvatar;
        }
        return sendAvatar;
    }
}
