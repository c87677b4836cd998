package com.obvetec.sdk.im.database.po;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;
import androidx.room.Relation;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.media.entity.IMediaInfo;

/**
 * An image or video message as read by the media queries of ChatMessageV2Dao: the message row
 * (seqId is its row id, receiveTime its receive_time) plus file_type/file_duration when the query
 * joins them, and the message's File row loaded through msgId for the addresses.
 * Two entries are equal when their msgId is.
 */
public class MediaInfoPo implements IMediaInfo {
    @ColumnInfo(name = "id")
    private int seqId;
    @ColumnInfo(name = "receive_time")
    private long receiveTime;
    @ColumnInfo(name = "msgId")
    private String msgId;
    @ColumnInfo(name = "msg_type")
    private int msgType;
    @ColumnInfo(name = "file_type")
    private int fileType;
    @ColumnInfo(name = "file_duration")
    private int duration;
    @Relation(parentColumn = "msgId", entityColumn = "msgId")
    private FilePO filePO;
    // Set after a download, ahead of the File row being updated.
    @Ignore
    private String localPath;

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public FilePO getFilePO() {
        return filePO;
    }

    public void setFilePO(FilePO filePO) {
        this.filePO = filePO;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String getMediaUrl() {
        return filePO == null ? null : filePO.getUrl();
    }

    @Override
    public String getMediaThumbUrl() {
        return filePO == null ? null : filePO.getThumbUrl();
    }

    /**
     * The joined file_duration when the query had it, otherwise the File row's; 0 when unknown.
     */
    @Override
    public long getMediaDuration() {
        if (duration > 0) {
            return duration;
        }
        if (filePO != null && filePO.getDuration() > 0) {
            return filePO.getDuration();
        }
        return 0;
    }

    /**
     * Message type 4 is a video, every other media message a picture.
     */
    @Override
    public int getMediaType() {
        return msgType == ChatMessageType.VIDEO ? TYPE_VIDEO : TYPE_PICTURE;
    }

    @Override
    public String getMediaLocalPath() {
        if (!TextUtils.isEmpty(localPath)) {
            return localPath;
        }
        return filePO == null ? null : filePO.getLocalPath();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaInfoPo)) {
            return false;
        }
        return TextUtils.equals(msgId, ((MediaInfoPo) obj).msgId);
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }
}
