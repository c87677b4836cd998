/*
 * Handles outgoing image messages in the same insert, send and finish steps as file messages.
 * Before insert it attaches file details from the request and marks the message sending if a
 * remote url exists, uploading otherwise, and the same test at send time picks a direct send or an
 * upload. The wire model carries only the etag while no url is known; once a url exists it carries
 * that url as the original with an empty etag and a remote thumbnail. After success the local url
 * is refreshed, and for originals the thumbnail too.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;
import android.text.TextUtils;

import com.obvetec.sdk.im.core.inter.impl.chat.ChatImageMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendImageMessageHandler extends AbstractMessageHandler {
    public SendImageMessageHandler(QIMUserRepository imp, Context context, SendMessageManager chatReceiveAndSendManager) {
        super(imp, context, chatReceiveAndSendManager);
    }

    @Override
    protected void onPrepareInsertMessage(ChatMessageV2PO message, SendMessageDTO sendMessageDTO) {
        // Unlike the file handler, no text is set, so the stored message text stays as the base
        // class left it.
        message.setFilePO(toFilePO(message.getMsgId(), sendMessageDTO.getFileExtra()));

        MessageStatus status = new MessageStatus();
        message.setStatus(status);
        // Already uploaded images go straight to sending; others need an upload first
        if (!TextUtils.isEmpty(message.getFilePO().getUrl())) {
            status.updateSendStatus(MessageStatus.FLAG_SENDING);
        } else {
            status.updateUploadStatus(MessageStatus.FLAG_UPLOADING);
        }
    }

    @Override
    protected void onPrepareSendMessage(ChatMessageV2PO chatMessage) {
        if (!TextUtils.isEmpty(chatMessage.getFilePO().getUrl())) {
            sendMessage(chatMessage);
        } else {
            uploadFile(chatMessage);
        }
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO message) {
        ChatImageMessageContent content = new ChatImageMessageContent();
        FilePO filePO = message.getFilePO();
        // Without a url the image is identified to the server only by its etag, and no original or
        // thumbnail url is sent.
        if (TextUtils.isEmpty(filePO.getUrl())) {
            content.setEtag(filePO.getEtag());
        } else {
            // Once a url is known the etag is sent as an empty string.
            content.setEtag("");
            content.setOriginalUrl(filePO.getUrl());
            // A local thumbnail cannot be sent, so fall back to the remote image url
            if (TextUtils.isEmpty(filePO.getThumbUrl()) || filePO.getThumbUrl().startsWith("file")) {
                content.setThumbUrl(filePO.getUrl());
            } else {
                content.setThumbUrl(filePO.getThumbUrl());
            }
        }
        // isOriginal is stored as an int; only 1 maps to true, any other value to false.
        content.setOriginal(filePO.getIsOriginal() == 1);
        return ChatMessageModel.newBuilder().setMsgId(message.getMsgId())
                .setChatId(message.getChatId())
                .setChatType(message.getChatType())
                .setMessageContent(content).build();
    }

    @Override
    protected void updateBySendSuccess(ChatMessageV2PO exist, ChatMessageV2PO remoteMessage) {
        FilePO existFilePO = exist.getFilePO();
        FilePO remoteFilePO = remoteMessage.getFilePO();
        existFilePO.setUrl(remoteFilePO.getUrl());
        // Non-original images keep their current thumbnail url; only originals take the server's
        // thumbnail.
        if (existFilePO.getIsOriginal() == 1) {
            existFilePO.setThumbUrl(remoteFilePO.getThumbUrl());
        }
    }
}
