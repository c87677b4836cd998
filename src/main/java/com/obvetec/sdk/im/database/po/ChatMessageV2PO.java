package com.obvetec.sdk.im.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obvetec.sdk.im.core.entity.msg.MessageExtra;

/**
 * One chat message (table ChatMessage). chatType/chatId are stored as receiverType/receiverId,
 * seqId as receive_time and the message time as timestamp.
 * <p>
 * The status bits are kept in the status column. The columns type, is_read, is_played, deleted,
 * sendStatus and uploadStatus are written from the status on every insert/update so the SQL can
 * filter on them; when a row is read, the ones that SQL may have changed on their own are folded
 * back into the status (see {@link #getStatus()}).
 * <p>
 * The attached file lives in the File table; filePO is filled by the DAO wrapper, not by Room.
 */
@Entity(tableName = "ChatMessage",
        indices = {@Index(value = "msgId", unique = true),
                @Index(value = {"receiverType", "receiverId"})})
public class ChatMessageV2PO {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;
    @ColumnInfo(name = "msgId")
    private String msgId;
    // Same value as msgId; the paging queries compare against this column.
    @ColumnInfo(name = "messageId")
    private String messageId;
    @ColumnInfo(name = "receive_time")
    private long seqId;
    @ColumnInfo(name = "timestamp")
    private long time;
    @ColumnInfo(name = "receiverType")
    private int chatType;
    @ColumnInfo(name = "receiverId")
    private String chatId;
    @ColumnInfo(name = "senderId")
    private String senderId;
    @ColumnInfo(name = "senderNickname")
    private String senderNickname;
    @ColumnInfo(name = "senderAvatar")
    private String senderAvatar;
    @ColumnInfo(name = "msg_type")
    private int msgType;
    @ColumnInfo(name = "text")
    private String text;
    // Declared before the flag columns: Room fills fields in this order, so the flags read from a
    // row are folded into the status read from the same row.
    @ColumnInfo(name = "status")
    private MessageStatus status;
    // 0 when the message is complete (sent or received), 1 otherwise.
    @ColumnInfo(name = "type")
    private int unfinishedMark;
    @ColumnInfo(name = "is_read")
    private int readMark;
    @ColumnInfo(name = "is_played")
    private int playedMark;
    @ColumnInfo(name = "deleted")
    private int deletedMark;
    // 1 while a send/upload is running in this process; reset to 0 on start-up.
    @ColumnInfo(name = "sendStatus")
    private int sendingMark;
    @ColumnInfo(name = "uploadStatus")
    private int uploadingMark;
    @ColumnInfo(name = "etag")
    private String etag;
    @ColumnInfo(name = "longitude")
    private String longitude;
    @ColumnInfo(name = "latitude")
    private String latitude;
    @ColumnInfo(name = "detail_location")
    private String detailLocation;
    @ColumnInfo(name = "extra")
    private MessageExtra extra;
    @ColumnInfo(name = "createdAt")
    private long createdAt;
    @ColumnInfo(name = "updatedAt")
    private long updatedAt;

    @Ignore
    private FilePO filePO;
    // True after Room set flag columns that are not yet folded into status.
    @Ignore
    private boolean marksPending;

    public ChatMessageV2PO() {
    }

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
        this.messageId = msgId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Never null: a message without a status gets an empty one. Flags changed by SQL alone
     * (is_read, is_played, deleted) are added to it, and a send or upload that was still running
     * when the process ended (its running mark reset to 0) reads as failed, so it can be resent.
     */
    public MessageStatus getStatus() {
        if (status == null) {
            status = new MessageStatus();
        }
        if (marksPending) {
            marksPending = false;
            if (readMark == 1) {
                status.updateFlag(MessageStatus.FLAG_READ);
            }
            if (playedMark == 1) {
                status.updateFlag(MessageStatus.FLAG_PLAY);
            }
            if (deletedMark == 1) {
                status.updateFlag(MessageStatus.FLAG_DELETE);
            }
            if (sendingMark == 0 && isSendRunning(status)) {
                status.updateSendStatus(MessageStatus.FLAG_SEND_FAIL);
            }
            if (uploadingMark == 0 && status.isUploading()) {
                status.updateUploadStatus(MessageStatus.FLAG_UPLOAD_FAIL);
            }
        }
        return status;
    }

    /**
     * The given status replaces the stored one as it is; flags read from the row are dropped.
     */
    public void setStatus(MessageStatus status) {
        this.status = status;
        this.marksPending = false;
    }

    private static boolean isSendRunning(MessageStatus status) {
        return (status.getValue() & MessageStatus.FLAG_SEND_SUCCESS) == MessageStatus.FLAG_SENDING;
    }

    public boolean isSelf() {
        return getStatus().isSelf();
    }

    public int getUnfinishedMark() {
        return getStatus().isSendComplete() ? 0 : 1;
    }

    public void setUnfinishedMark(int unfinishedMark) {
        this.unfinishedMark = unfinishedMark;
    }

    public int getReadMark() {
        return getStatus().isRead() ? 1 : 0;
    }

    public void setReadMark(int readMark) {
        this.readMark = readMark;
        this.marksPending = true;
    }

    public int getPlayedMark() {
        return getStatus().isPlayed() ? 1 : 0;
    }

    public void setPlayedMark(int playedMark) {
        this.playedMark = playedMark;
        this.marksPending = true;
    }

    public int getDeletedMark() {
        return getStatus().isDelete() ? 1 : 0;
    }

    public void setDeletedMark(int deletedMark) {
        this.deletedMark = deletedMark;
        this.marksPending = true;
    }

    public int getSendingMark() {
        return isSendRunning(getStatus()) ? 1 : 0;
    }

    public void setSendingMark(int sendingMark) {
        this.sendingMark = sendingMark;
        this.marksPending = true;
    }

    public int getUploadingMark() {
        return getStatus().isUploading() ? 1 : 0;
    }

    public void setUploadingMark(int uploadingMark) {
        this.uploadingMark = uploadingMark;
        this.marksPending = true;
    }

    /**
     * The attached file's etag when a file is attached, so the row always joins its File row.
     */
    public String getEtag() {
        return filePO != null ? filePO.getEtag() : etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDetailLocation() {
        return detailLocation;
    }

    public void setDetailLocation(String detailLocation) {
        this.detailLocation = detailLocation;
    }

    public MessageExtra getExtra() {
        return extra;
    }

    public void setExtra(MessageExtra extra) {
        this.extra = extra;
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

    public FilePO getFilePO() {
        return filePO;
    }

    public void setFilePO(FilePO filePO) {
        this.filePO = filePO;
        if (filePO != null) {
            this.etag = filePO.getEtag();
        }
    }
}
