/*
 * Sends sticker messages with no upload step: the row is stored directly in the sending state,
 * with a file record from the DTO's file extra, and the send starts at once. The outgoing content
 * carries only the sticker's URL.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;

import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatStickerMessageContent;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendStickerMessageHandler extends AbstractMessageHandler {

    public SendStickerMessageHandler(QIMUserRepository userRepository, Context context, SendMessageManager sendMessageManager) {
        super(userRepository, context, sendMessageManager);
    }

    @Override
    protected void onPrepareInsertMessage(ChatMessageV2PO chatMessageV2PO, SendMessageDTO sendMessageDTO) {
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
        chatMessageV2PO.setStatus(messageStatus);
        chatMessageV2PO.setFilePO(toFilePO(chatMessageV2PO.getMsgId(), sendMessageDTO.getFileExtra()));
    }

    @Override
    protected void onPrepareSendMessage(ChatMessageV2PO chatMessageV2PO) {
        // No upload stage exists for stickers, so preparation goes straight to sending.
        _sendMessage(chatMessageV2PO);
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO chatMessageV2PO) {
        ChatStickerMessageContent chatStickerMessageContent = new ChatStickerMessageContent();
        // Requires a file record with a URL; forwarded stickers get one from ensureForwardMessage.
        chatStickerMessageContent.setUrl(chatMessageV2PO.getFilePO().getUrl());
        return ChatMessageModel.newBuilder()
                .setMsgId(chatMessageV2PO.getMsgId())
                .setChatId(chatMessageV2PO.getChatId())
                .setChatType(chatMessageV2PO.getChatType())
                .setMessageContent(chatStickerMessageContent)
                .build();
    }
}
