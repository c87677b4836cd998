/*
 * Room entity for the File table with no logic of its own. Each private field maps to the column
 * named in its @ColumnInfo, and Room reads and writes it through the matching getter and setter
 * pair. Because msgId is uniquely indexed, writing a second row for the same message collides with
 * the first, and the outcome rests on the conflict strategy of the DAO method that writes it.
 * Implementing Serializable lets a row be written with Java serialization, for example into an
 * Intent extra.
 */
package com.obvetec.sdk.im.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * File attached to one message (voice, image, video, file or sticker). One row per msgId; the
 * media queries join it to ChatMessage on msgId and file_etag.
 * <p>
 * type: 0 file, 1 image, 2 video, 3 voice, 4 sticker.
 */
@Entity(tableName = "File", indices = {@Index(value = "msgId", unique = true)})
public class FilePO implements Serializable {
    // Boxed Long so a new row can leave it null; Room then treats it as unset and lets SQLite
    // assign the next id on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;
    // The uniquely indexed key that ties this row to its message.
    @ColumnInfo(name = "msgId")
    private String msgId;
    @ColumnInfo(name = "file_etag")
    private String etag;
    // The codes are listed on the class; an instance that never sets this holds 0, the file code.
    @ColumnInfo(name = "file_type")
    private int type;
    /**
     * Seconds; -1 until known, so a later merge can fill it in.
     */
    @ColumnInfo(name = "file_duration")
    private int duration = -1;
    // Remote address of the file; file_local_path holds the downloaded copy, and the two thumb
    // columns hold the same pair for the preview image.
    @ColumnInfo(name = "file_url")
    private String url;
    @ColumnInfo(name = "thumb_url")
    private String thumbUrl;
    @ColumnInfo(name = "file_local_path")
    private String localPath;
    @ColumnInfo(name = "thumb_local_path")
    private String thumbLocalPath;
    @ColumnInfo(name = "file_ext")
    private String ext;
    @ColumnInfo(name = "file_size")
    private long size;
    //1 原图
    @ColumnInfo(name = "is_original")
    private int isOriginal;
    @ColumnInfo(name = "createdAt")
    private long createdAt;
    @ColumnInfo(name = "updatedAt")
    private long updatedAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumbLocalPath() {
        return thumbLocalPath;
    }

    public void setThumbLocalPath(String thumbLocalPath) {
        this.thumbLocalPath = thumbLocalPath;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(int isOriginal) {
        this.isOriginal = isOriginal;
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
