/*
 * Sends a contact-card message without any upload: the row is stored as sending and sent at once.
 * toSendMessage copies the card fields from the stored ContactCardExtra into a
 * ChatContactCardContent.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;

import com.obvetec.sdk.im.core.entity.msg.ContactCardExtra;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatContactCardContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendContactMessageHandler extends AbstractMessageHandler {

    SendContactMessageHandler(QIMUserRepository qimUserRepository, Context context,
                              SendMessageManager sendMessageManager) {
        super(qimUserRepository, context, sendMessageManager);
    }

    @Override
    protected void onPrepareInsertMessage(final ChatMessageV2PO message,
                                          final SendMessageDTO sendMessageDTO) {
        // The status is set to sending before the insert, so the first stored row, and what
        // listeners see, already shows the send in progress.
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
        message.setStatus(messageStatus);
    }

    @Override
    protected void onPrepareSendMessage(final ChatMessageV2PO message) {
        _sendMessage(message);
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO messageV2PO) {
        // The extra must be a ContactCardExtra; any other type makes the cast throw, which
        // _sendMessage records as a send failure.
        ContactCardExtra contactCardExtra = (ContactCardExtra) messageV2PO.getExtra();
        ChatContactCardContent locationParams = new ChatContactCardContent();
        // The card's imId goes into the content's appUserId; nickname, head and showId are copied
        // unchanged.
        locationParams.setAppUserId(contactCardExtra.getImId());
        locationParams.setNickname(contactCardExtra.getNickname());
        locationParams.setHead(contactCardExtra.getHead());
        locationParams.setShowId(contactCardExtra.getShowId());
        return ChatMessageModel.newBuilder()
                .setMsgId(messageV2PO.getMsgId())
                .setChatId(messageV2PO.getChatId())
                .setChatType(messageV2PO.getChatType())
                .setMessageContent(locationParams)
                .build();
    }
}
