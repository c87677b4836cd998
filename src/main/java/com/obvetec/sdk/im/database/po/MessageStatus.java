/*
 * Packs a message's state into one int of bit flags. Bits 0–1 hold a two-bit upload field (01
 * uploading, 10 failed, 11 succeeded) and bits 2–3 a two-bit send field (0100 sending, 1000
 * failed, 1100 succeeded). Bits 4–9 are independent marks: received, deleted, read, recalled,
 * arrived and played. The is* queries mask out a field or bit and compare it with an exact code.
 * updateSendStatus and updateUploadStatus each replace one two-bit field and keep every other bit,
 * while updateFlag only adds bits; toString prints the same decoding as text.
 */
package com.obvetec.sdk.im.database.po;

/**
 * 消息状态.
 *
 * 消息状态是多种状态叠加的.
 */
public class MessageStatus {

    /**
     * FLAG_UPLOAD_SUCCESS (3) and FLAG_SEND_SUCCESS (12) double as the masks of their fields, so a
     * value holding only FLAG_UPLOADING (1) still gives a nonzero (value & FLAG_UPLOAD_SUCCESS);
     * field states are told apart by comparing the masked field with the exact code.
     */
    public static final int NONE = 0x0;
    /**
     * 上传中.
     */
    public static final int FLAG_UPLOADING = 1;
    /**
     * 上传失败.
     */
    public static final int FLAG_UPLOAD_FAIL = 1 << 1;
    /**
     * 上传成功.
     */
    public static final int FLAG_UPLOAD_SUCCESS = 1 << 1 | 1;
    /**
     * 发送/重发中.
     */
    public static final int FLAG_SENDING = 1 << 2;
    /**
     * 发送失败.
     */
    public static final int FLAG_SEND_FAIL = 1 << 3;
    /**
     * 消息发送成功.
     */
    public static final int FLAG_SEND_SUCCESS = 1 << 3 | 1 << 2;
    /**
     * 已收消息.
     */
    public static final int FLAG_RECEIVE = 1 << 4;
    /**
     * 消息删除
     */
    public static final int FLAG_DELETE = 1 << 5;
    /**
     * 已读消息.
     */
    public static final int FLAG_READ = 1 << 6;
    /**
     * 消息撤回
     */
    public static final int FLAG_RECALL = 1 << 7;
    /**
     * 消息送达对方
     */
    public static final int FLAG_ARRIVE = 1 << 8;
    /**
     * 消息已播放
     */
    public static final int FLAG_PLAY = 1 << 9;

    /**
     * All bits start cleared, so a new status reads as self-sent with no upload and no send state.
     */
    private int value = 0;

    public MessageStatus() {
    }

    public MessageStatus(int value) {
        this.value = value;
    }

    /**
     * 是否已读.
     */
    public boolean isRead() {
        return (value & FLAG_READ) == FLAG_READ;//已读.
    }

    /**
     * 是否删除
     */
    public boolean isDelete() {
        return (value & FLAG_DELETE) == FLAG_DELETE;
    }

    /**
     * 是否已撤回
     */
    public boolean isRecall() {
        return (value & FLAG_RECALL) == FLAG_RECALL;
    }

    /**
     * 是否是自己发送
     */
    public boolean isSelf() {
        // Self means only that the FLAG_RECEIVE bit is clear, so a value of 0 counts as self.
        return (value & FLAG_RECEIVE) == NONE;
    }

    /**
     * 是否是接收的消息
     */
    public boolean isReceive() {
        return (value & FLAG_RECEIVE) == FLAG_RECEIVE;
    }

    /**
     * 是否成功发送.
     */
    public boolean isSendComplete() {
        // Both send bits must be set; FLAG_SENDING alone (4) or FLAG_SEND_FAIL alone (8) gives
        // false.
        return (value & FLAG_SEND_SUCCESS) == FLAG_SEND_SUCCESS;
    }

    /**
     * 是否正在发送.
     */
    public boolean isSending() {
        //正在上传或发送
        return (value & FLAG_SEND_SUCCESS) == FLAG_SENDING ||
                (value & FLAG_UPLOAD_SUCCESS) == FLAG_UPLOADING;
    }

    /**
     * 上传或发送失败.
     */
    public boolean isFail() {
        // Either field alone is enough, so a failed upload counts even when the send field is
        // empty.
        return isSendFail() || isUploadingFail();
    }

    public boolean isUploading() {
        // The masked field must be exactly 01, so a finished upload (11) is not counted as
        // uploading.
        return (value & FLAG_UPLOAD_SUCCESS) == FLAG_UPLOADING;
    }

    /**
     * 是否上传中出错.
     */
    public boolean isUploadingFail() {
        // The masked field must be exactly 10; a succeeded upload (11) also has that bit but does
        // not match.
        return (value & FLAG_UPLOAD_SUCCESS) == FLAG_UPLOAD_FAIL;
    }

    /**
     * 是否是发送失败
     */
    public boolean isSendFail() {
        return (value & FLAG_SEND_SUCCESS) == FLAG_SEND_FAIL;
    }

    public boolean isArrive() {
        return (value & FLAG_ARRIVE) == FLAG_ARRIVE;
    }

    public boolean isPlayed() {
        return (value & FLAG_PLAY) == FLAG_PLAY;
    }

    /**
     * 发送状态标志.
     */
    public void updateSendStatus(int flag) {
        // Clears bits 2–3 and ORs in flag, e.g. 0x44 (read plus sending) with FLAG_SEND_SUCCESS
        // becomes 0x4C; any bits of flag outside the send field are ORed in as well.
        value = (flag | (value & (~FLAG_SEND_SUCCESS)));
    }

    /**
     * 上传状态标志.
     */
    public void updateUploadStatus(int flag) {
        // Same as updateSendStatus but for bits 0–1; passing NONE empties the upload field.
        value = (flag | (value & (~FLAG_UPLOAD_SUCCESS)));
    }

    /**
     * 更新其它标志位.
     */
    public void updateFlag(int flag) {
        // Bits are only ever added here, so a mark such as read cannot be cleared through this
        // method.
        value |= flag;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        if (value == NONE) {
            return "MessageStatus->无状态";
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("MessageStatus->");
        sb.append("上传状态:");
        // Each field prints one of four texts by exact comparison; a field of 00 prints the
        // no-upload or no-send text.
        if ((value & FLAG_UPLOAD_SUCCESS) == FLAG_UPLOAD_SUCCESS) {
            sb.append("上传成功.");
        } else if ((value & FLAG_UPLOAD_SUCCESS) == FLAG_UPLOAD_FAIL) {
            sb.append("上传失败.");
        } else if ((value & FLAG_UPLOAD_SUCCESS) == FLAG_UPLOADING) {
            sb.append("上传中.");
        } else {
            sb.append("无上传.");
        }
        sb.append(" ");

        sb.append("发送状态:");
        if ((value & FLAG_SEND_SUCCESS) == FLAG_SEND_SUCCESS) {
            sb.append("发送成功.");
        } else if ((value & FLAG_SEND_SUCCESS) == FLAG_SEND_FAIL) {
            sb.append("发送失败.");
        } else if ((value & FLAG_SEND_SUCCESS) == FLAG_SENDING) {
            sb.append("发送中.");
        } else {
            sb.append("无发送.");
        }

        sb.append(" ");
        // Arrive is checked first, so a value with both arrive and receive bits prints only the
        // arrive text, and with neither bit the receive part is left out.
        if (isArrive()) {
            sb.append("接收状态:");
            sb.append("送达.");
            sb.append(" ");
        }else if (isReceive()){
            sb.append("接收状态:");
            sb.append("接收.");
            sb.append(" ");
        }

        sb.append("是否撤回：").append(isRecall()).append(". ");
        sb.append("是否已读: ").append(isRead()).append(". ");
        sb.append("是否删除: ").append(isDelete()).append(". ");
        sb.append("是否播放: ").append(isPlayed());
        return sb.toString();
    }

}
