package com.obvetec.sdk.im.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Which seqId ranges of one chat are already synced from the server. One row per chat_type and
 * chat_id; the table is created by the version 3 migration with the same columns and index.
 */
@Entity(tableName = "sync_message",
        indices = {@Index(value = {"chat_type", "chat_id"}, unique = true)})
public class SyncMessagePO {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;
    @ColumnInfo(name = "chat_id")
    private String chatId;
    @ColumnInfo(name = "chat_type")
    private int chatType;
    @ColumnInfo(name = "min_seq_id")
    private long minSeqId;
    @ColumnInfo(name = "max_seq_id")
    private long maxSeqId;
    // Stored as text by SyncMessageSectionConverter, which needs a non-null section.
    @ColumnInfo(name = "sync_section")
    private SyncMessageSectionPO syncSection = new SyncMessageSectionPO();
    @ColumnInfo(name = "created_at")
    private long createdAt;
    @ColumnInfo(name = "updated_at")
    private long updatedAt;

    public SyncMessagePO() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public long getMinSeqId() {
        return minSeqId;
    }

    public void setMinSeqId(long minSeqId) {
        this.minSeqId = minSeqId;
    }

    public long getMaxSeqId() {
        return maxSeqId;
    }

    public void setMaxSeqId(long maxSeqId) {
        this.maxSeqId = maxSeqId;
    }

    public SyncMessageSectionPO getSyncSection() {
        return syncSection;
    }

    /**
     * null is kept out, so the section can always be written and updated.
     */
    public void setSyncSection(SyncMessageSectionPO syncSection) {
        this.syncSection = syncSection == null ? new SyncMessageSectionPO() : syncSection;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
