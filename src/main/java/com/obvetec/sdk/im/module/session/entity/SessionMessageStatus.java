/*
 * Maps a stored chat message's status flags to a single integer code and to a display label, and
 * offers range checks over those codes. Codes 1 to 99 are for the user's own messages and 100
 * upward for received ones, and the range helpers rely on that banding.
 */
package com.obvetec.sdk.im.module.session.entity;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SessionMessageStatus {
    /**
     * Zero doubles as the fallback for null input, local messages and statuses with no recognised
     * flag.
     */
    public static final int NORMAL    = 0;

    //upload
    public static final int UPLOADING = 1;
    public static final int UPLOAD_FAIL = 2;
    public static final int UPLOAD_SUCCESS = 3;

    //self normal status
    public static final int SENDING = 4;
    public static final int FAIL = 5;
    public static final int COMPLETE = 6;
    public static final int READ = 7;
    public static final int RECALL = 8;

    //other normal status
    public static final int RECEIVE = 100;

    //other status
    public static final int RECALLED = 101;


    /**
     * Returns a Chinese label for each known code and an empty string for any other value.
     */
    public static String toTypeName(int type) {
        String typeName;
        switch (type) {
            default:
                typeName = "";
                break;
            case NORMAL:
                typeName = "本地消息";
                break;
            case UPLOADING:
                typeName = "上传中";
                break;
            case UPLOAD_FAIL:
                typeName = "上传失败";
                break;
            case UPLOAD_SUCCESS:
                typeName = "上传成功";
                break;
            case COMPLETE:
                typeName = "发送完成";
                break;
            case READ:
                typeName = "已阅读";
                break;
            case FAIL:
                typeName = "发送失败";
                break;
            case SENDING:
                typeName = "发送中";
                break;
            case RECALL:
                typeName = "自己撤回消息";
                break;
            case RECEIVE:
                typeName = "接收成功";
                break;
            case RECALLED:
                typeName = "他人消息被撤回";
                break;
        }
        return typeName;
    }

    /**
     * The checks run in a fixed priority: upload, sending, failure, recall, read, completion,
     * receipt. A message flagged both read and complete therefore reports READ (7), not COMPLETE
     * (6), and a recalled message reports RECALL when it is the user's own and RECALLED otherwise.
     */
    public static int valueOf(ChatMessageV2PO msgPO){
        if (null == msgPO){
            return NORMAL;
        }
        if (msgPO.getMsgType() == ChatMessageType.LOCAL){
//            本地消息
            return NORMAL;
        }
        MessageStatus messageStatus = msgPO.getStatus();
        if (messageStatus.isUploading()){
            return UPLOADING;
        }else if (messageStatus.isUploadingFail()){
            return UPLOAD_FAIL;
        }else if (messageStatus.isSending()){
            return SENDING;
        }else if (messageStatus.isSendFail()){
            return FAIL;
        }else if (messageStatus.isRecall()){
            if (messageStatus.isSelf()){
                return RECALL;
            }else {
                return RECALLED;
            }
        }else if (messageStatus.isRead()){
            return READ;
        }else if (messageStatus.isSendComplete() || messageStatus.isArrive()){
            return COMPLETE;
        }else if (messageStatus.isReceive()){
            return RECEIVE;
        }
        return NORMAL;
    }


    public static boolean isFail(int chatMessageStatus){
        return chatMessageStatus == SessionMessageStatus.FAIL
                ||chatMessageStatus == SessionMessageStatus.UPLOAD_FAIL;
    }
    /**
     * Covers COMPLETE, READ and RECALL (6 to 8), so a message the user recalled still counts as
     * sent.
     */
    public static boolean isSend(int chatMessageStatus){
        return chatMessageStatus >= SessionMessageStatus.COMPLETE
                && chatMessageStatus <= SessionMessageStatus.RECALL;
    }
    public static boolean isRecall(int chatMessageStatus){
        return chatMessageStatus == SessionMessageStatus.RECALL
                || chatMessageStatus == SessionMessageStatus.RECALLED;
    }
    public static boolean isUploadStatus(int messageStatus){
        return messageStatus >= UPLOADING && messageStatus <= UPLOAD_SUCCESS;
    }
    /**
     * Spans 1 to 99, so every own-side code, upload codes included, passes and NORMAL (0) does
     * not.
     */
    public static boolean isSelfStatus(int messageStatus){
        return messageStatus >= UPLOADING && messageStatus <= RECEIVE-1;
    }
    /**
     * Accepts 100 to 199, leaving room for further receiver codes above RECALLED (101).
     */
    public static boolean isReceiverStatus(int messageStatus){
        return messageStatus >= RECEIVE && messageStatus <= RECALLED+98;
    }
    /**
     * UPLOAD_SUCCESS counts as in flight here, while UPLOAD_FAIL does not.
     */
    public static boolean isSending(int chatMessageStatus){
        return chatMessageStatus == SessionMessageStatus.UPLOADING
                || chatMessageStatus == SessionMessageStatus.UPLOAD_SUCCESS
                || chatMessageStatus == SessionMessageStatus.SENDING;
    }

}
