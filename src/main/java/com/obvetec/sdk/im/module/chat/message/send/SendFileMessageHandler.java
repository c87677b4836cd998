/*
 * Prepares, converts and finishes outgoing file messages within the send pipeline inherited from
 * AbstractMessageHandler. Before insert it attaches file details built from the request's
 * FileExtra, stores the file name as the message text, and marks the status as sending when a
 * remote url already exists or as uploading otherwise. At send time the same url test decides
 * between sending directly and uploading first. After a successful send the stored url is replaced
 * by the one the server returned.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;
import android.text.TextUtils;

import com.obvetec.sdk.im.core.inter.impl.chat.ChatFileMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendFileMessageHandler extends AbstractMessageHandler {
    public SendFileMessageHandler(QIMUserRepository imp, Context context, SendMessageManager chatReceiveAndSendManager) {
        super(imp, context, chatReceiveAndSendManager);
    }

    @Override
    protected void onPrepareInsertMessage(ChatMessageV2PO message, SendMessageDTO sendMessageDTO) {
        // getFileExtra() is dereferenced without a check, so a file request built without
        // setFileExtra throws a NullPointerException here.
        message.setFilePO(toFilePO(message.getMsgId(), sendMessageDTO.getFileExtra()));
        // The name is kept only as message text; toSendMessage reads it back from there, not from
        // the FilePO.
        message.setText(sendMessageDTO.getFileExtra().getFileName());

        MessageStatus status = new MessageStatus();
        message.setStatus(status);
        // Already uploaded files go straight to sending; others need an upload first
        if (!TextUtils.isEmpty(message.getFilePO().getUrl())) {
            status.updateSendStatus(MessageStatus.FLAG_SENDING);
        } else {
            status.updateUploadStatus(MessageStatus.FLAG_UPLOADING);
        }
    }

    @Override
    protected void onPrepareSendMessage(ChatMessageV2PO chatMessage) {
        // Repeats the url test made before insert, so the branch taken matches the status recorded
        // then: a url means send now, an empty or null url means upload first.
        if (!TextUtils.isEmpty(chatMessage.getFilePO().getUrl())) {
            sendMessage(chatMessage);
        } else {
            uploadFile(chatMessage);
        }
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO message) {
        ChatFileMessageContent fileMessageContent = new ChatFileMessageContent();
        FilePO filePO = message.getFilePO();
        fileMessageContent.setFileName(message.getText());
        fileMessageContent.setFileSize(filePO.getSize());
        fileMessageContent.setEtag(filePO.getEtag());
        // Before an upload finishes the url is empty, so the download uri is left unset and only
        // name, size and etag are sent.
        if (!TextUtils.isEmpty(filePO.getUrl())) {
            fileMessageContent.setDownloadUri(filePO.getUrl());
        }
        return ChatMessageModel.newBuilder().setMsgId(message.getMsgId())
                .setChatId(message.getChatId())
                .setChatType(message.getChatType())
                .setMessageContent(fileMessageContent).build();
    }

    @Override
    protected void updateBySendSuccess(ChatMessageV2PO exist, ChatMessageV2PO remoteMessage) {
        // Copies the server's url onto the local record so later reads use the remote copy.
        exist.getFilePO().setUrl(remoteMessage.getFilePO().getUrl());
    }
}
