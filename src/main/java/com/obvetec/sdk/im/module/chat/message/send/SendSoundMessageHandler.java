/*
 * Sends voice messages in two stages. The row is stored as uploading, with a file record built
 * from the DTO's file extra, and the file is uploaded before the message is sent. Only duration
 * and etag go into the outgoing content. Once the server accepts the message, the returned file
 * URL is copied into the local file record.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;

import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatSoundMessageContent;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendSoundMessageHandler extends AbstractMessageHandler {

    public SendSoundMessageHandler(QIMUserRepository userRepository, Context context, SendMessageManager sendMessageManager) {
        super(userRepository, context, sendMessageManager);
    }

    @Override
    protected void onPrepareInsertMessage(ChatMessageV2PO chatMessageV2PO, SendMessageDTO sendMessageDTO) {
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOADING);
        chatMessageV2PO.setStatus(messageStatus);
        chatMessageV2PO.setFilePO(toFilePO(chatMessageV2PO.getMsgId(), sendMessageDTO.getFileExtra()));
    }

    @Override
    protected void onPrepareSendMessage(ChatMessageV2PO chatMessageV2PO) {
        uploadFile(chatMessageV2PO);
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO chatMessageV2PO) {
        // Assumes a file record is present; for new sends it is attached in
        // onPrepareInsertMessage.
        FilePO filePO = chatMessageV2PO.getFilePO();
        ChatSoundMessageContent chatSoundMessageContent = new ChatSoundMessageContent();
        chatSoundMessageContent.setDuration(filePO.getDuration());
        chatSoundMessageContent.setEtag(filePO.getEtag());
        return ChatMessageModel.newBuilder()
                .setMsgId(chatMessageV2PO.getMsgId())
                .setChatId(chatMessageV2PO.getChatId())
                .setChatType(chatMessageV2PO.getChatType())
                .setMessageContent(chatSoundMessageContent)
                .build();
    }

    @Override
    protected void updateBySendSuccess(ChatMessageV2PO localMessage, ChatMessageV2PO receiveMessage) {
        // Both the local and the received message must carry a file record, and only the URL is
        // taken over.
        localMessage.getFilePO().setUrl(receiveMessage.getFilePO().getUrl());
    }
}
