/*
 * Room entity for the session list table, with no logic: every column has one getter and setter
 * pair that Room uses to fill and save rows. Several fields are named apart from their columns (id
 * is Id, topTime is top_chat_time, unReadCount is unread_count, updateTime is updatedAt), so
 * hand-written queries must use the column names, and the column "from" is an SQL keyword that has
 * to be quoted there. Because the unique index covers chat_type and chat_id, a second insert for
 * the same chat collides with the existing row, and what follows rests on the writing DAO method's
 * conflict strategy.
 */
package com.obvetec.sdk.im.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 会话
 * <p>
 * One row per chat_type and chat_id. title is stored as name, content (the last message preview)
 * as last_msg, the last message time (imCreateTime) as chat_time, the last message id as from and
 * its SessionMessageStatus as msg_sign. updatedAt is the local update time; the list queries
 * skip rows whose updatedAt is 0.
 * <p>
 * type: 0 chat, 1 school notice, 2 enterprise notice.
 */
@Entity(tableName = "tim_message_session",
        indices = {@Index(value = {"chat_type", "chat_id"}, unique = true)})
public class SessionMsgPo {
    // Boxed so it is null before insert and Room assigns it.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Id")
    private Long id;
    @ColumnInfo(name = "status")
    private int status;
    @ColumnInfo(name = "chat_time")
    private long imCreateTime;
    // Its own column, separate from chat_time; a session that has never been given a value holds
    // 0.
    @ColumnInfo(name = "top_chat_time")
    private long topTime;
    // Together with chatType this is the unique key; the same chatId may appear once for each chat
    // type.
    @ColumnInfo(name = "chat_id")
    private String chatId;
    @ColumnInfo(name = "name")
    private String title;
    @ColumnInfo(name = "avatar")
    private String avatar;
    @ColumnInfo(name = "msg_type")
    private int msgType;
    @ColumnInfo(name = "msg_sign")
    private int chatMsgStatus;
    // Stored in from_id, not in the from column, which holds the last message id.
    @ColumnInfo(name = "from_id")
    private String fromId;
    @ColumnInfo(name = "chat_type")
    private int chatType;
    @ColumnInfo(name = "read_status")
    private int readStatus;
    @ColumnInfo(name = "from")
    private String chatMsgId;
    @ColumnInfo(name = "file_url")
    private String fileUrl;
    @ColumnInfo(name = "last_msg")
    private String content;
    @ColumnInfo(name = "unread_count")
    private int unReadCount;
    @ColumnInfo(name = "createdAt")
    private long createdAt;
    // Left at its default 0, a newly built session stays out of the list queries until this is
    // set.
    @ColumnInfo(name = "updatedAt")
    private long updateTime;
    // key is an SQLite keyword; Room quotes it in the SQL it generates, and hand-written queries
    // should quote it too.
    @ColumnInfo(name = "key")
    private String key;
    @ColumnInfo(name = "syncStatus")
    private int syncStatus;
    @ColumnInfo(name = "remind_type")
    private int remindType;
    @ColumnInfo(name = "profile")
    private String profile;
    @ColumnInfo(name = "im_update_time")
    private long imUpdateTime;
    // Group sessions: the group's create type (1 for a class group).
    @ColumnInfo(name = "create_type")
    private int createType;
    // The codes are listed on the class; the int default 0 means an ordinary chat until set.
    @ColumnInfo(name = "type")
    private int type;

    // No-argument constructor that Room uses to build rows; every field starts at its Java
    // default.
    public SessionMsgPo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getImCreateTime() {
        return imCreateTime;
    }

    public void setImCreateTime(long imCreateTime) {
        this.imCreateTime = imCreateTime;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getChatMsgStatus() {
        return chatMsgStatus;
    }

    public void setChatMsgStatus(int chatMsgStatus) {
        this.chatMsgStatus = chatMsgStatus;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getChatMsgId() {
        return chatMsgId;
    }

    public void setChatMsgId(String chatMsgId) {
        this.chatMsgId = chatMsgId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public long getImUpdateTime() {
        return imUpdateTime;
    }

    public void setImUpdateTime(long imUpdateTime) {
        this.imUpdateTime = imUpdateTime;
    }

    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
