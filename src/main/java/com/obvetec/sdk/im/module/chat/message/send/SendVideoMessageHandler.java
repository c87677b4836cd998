/*
 * Supplies the video-message steps for AbstractMessageHandler, keyed on whether the attached
 * FilePO already has a URL. With a URL the video counts as uploaded: it is marked sending and sent
 * directly. Without one it is marked uploading and handed to uploadFile. toSendMessage sends only
 * the etag before upload, and the video and thumbnail URLs after it. When the server confirms the
 * send, its URL and thumbnail overwrite the local FilePO.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;
import android.text.TextUtils;

import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatVideoMessageContent;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendVideoMessageHandler extends AbstractMessageHandler {

    public SendVideoMessageHandler(QIMUserRepository qimUserRepository, Context applicationContext, SendMessageManager sendMessageManager) {
        super(qimUserRepository, applicationContext, sendMessageManager);
    }

    @Override
    protected void onPrepareInsertMessage(ChatMessageV2PO localMessagePO, SendMessageDTO sendMessageDTO) {

        // The FilePO is built from the message id and the DTO's file extra, then attached. The
        // status check below reads it back through the record.
        FilePO filePO = toFilePO(localMessagePO.getMsgId(),sendMessageDTO.getFileExtra());
        localMessagePO.setFilePO(filePO);

        FilePO fpo = localMessagePO.getFilePO();

        MessageStatus messageStatus = new MessageStatus();
        localMessagePO.setStatus(messageStatus);
        // The status object is attached before it is updated, and the update mutates that same
        // object, so the record carries the chosen flag.
        if (!TextUtils.isEmpty(fpo.getUrl())) {
            messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
        } else {
            messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOADING);
        }
    }

    @Override
    protected void onPrepareSendMessage(ChatMessageV2PO existListMessage) {
        // Uses the same URL test as onPrepareInsertMessage, so the path taken here matches the
        // status stored at insert time.
        if (!TextUtils.isEmpty(existListMessage.getFilePO().getUrl())) {
            sendMessage(existListMessage);
        } else {
            uploadFile(existListMessage);
        }
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO localMessagePO) {
        FilePO fpo = localMessagePO.getFilePO();

        ChatVideoMessageContent content = new ChatVideoMessageContent();
        content.setVideoTotalTime(fpo.getDuration());

        if (TextUtils.isEmpty(fpo.getUrl())) {
            // 待上传 : 发送etag
            content.setEtag(fpo.getEtag());
        } else {
            // 上传成功
            content.setEtag("");
            content.setVideoUrl(fpo.getUrl());
            // A blank thumbnail, or one starting with "file", is never sent. Example: a thumbUrl
            // of "file:..." makes the message send the video URL as its thumbnail.
            if (!TextUtils.isEmpty(fpo.getThumbUrl()) && !fpo.getThumbUrl().startsWith("file")) {
                content.setThumbUrl(fpo.getThumbUrl());
            } else {
                content.setThumbUrl(fpo.getUrl());
            }
        }

        return ChatMessageModel.newBuilder().setMsgId(localMessagePO.getMsgId())
                .setChatId(localMessagePO.getChatId())
                .setChatType(localMessagePO.getChatType())
                .setMessageContent(content)
                .build();
    }

    @Override
    protected void updateBySendSuccess(ChatMessageV2PO localMessagePO, ChatMessageV2PO serverMessagePO) {
        FilePO localFpo = localMessagePO.getFilePO();
        FilePO serverFpo = serverMessagePO.getFilePO();
        // Only the thumbnail and URL are replaced; every other field of the local FilePO keeps its
        // local value.
        localFpo.setThumbUrl(serverFpo.getThumbUrl());
        localFpo.setUrl(serverFpo.getUrl());
    }
}
