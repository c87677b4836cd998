/*
 * Supplies the text-message steps that AbstractMessageHandler calls. The new local record is
 * marked as sending and gets the DTO's text. Because there is nothing to upload, the stored record
 * goes straight to _sendMessage. The outgoing model is built from the record's message id, chat
 * id, chat type and text.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;

import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendTextMessageHandler extends AbstractMessageHandler {

    public SendTextMessageHandler(QIMUserRepository qimUserRepository,
                                  Context applicationContext, SendMessageManager sendMessageManager) {
        super(qimUserRepository, applicationContext, sendMessageManager);
    }

    @Override
    protected void onPrepareInsertMessage(ChatMessageV2PO localMessagePO, final SendMessageDTO sendMessageDTO) {
        MessageStatus status = new MessageStatus();
        status.updateSendStatus(MessageStatus.FLAG_SENDING);
        localMessagePO.setStatus(status);
        localMessagePO.setText(sendMessageDTO.getText());
    }

    @Override
    protected void onPrepareSendMessage(final ChatMessageV2PO chatMessageV2PO) {
        // There is no upload branch here, unlike the video handler: a prepared text record is
        // always sent directly.
        _sendMessage(chatMessageV2PO);
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO localMessagePO) {
        return ChatMessageModel.newBuilder().setMsgId(localMessagePO.getMsgId())
                .setChatId(localMessagePO.getChatId())
                .setChatType(localMessagePO.getChatType())
                .setText(localMessagePO.getText())
                .build();
    }

}
