/*
 * Handles mention messages, which need no upload step. Before insert the message is marked sending
 * and takes its text and extra from the request; sending then goes straight to the inherited
 * _sendMessage. The wire model carries the text plus the mentioned user ids read from that extra.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;

import com.obvetec.sdk.im.core.entity.msg.MentionMessageExtra;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMentionMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;

public class SendMentionMessageHandler extends AbstractMessageHandler {
    public SendMentionMessageHandler(QIMUserRepository imp, Context context, SendMessageManager chatReceiveAndSendManager) {
        super(imp, context, chatReceiveAndSendManager);
    }

    @Override
    protected void onPrepareInsertMessage(ChatMessageV2PO message, SendMessageDTO sendMessageDTO) {
        MessageStatus status = new MessageStatus();
        // Status starts at sending because there is no file to upload first.
        status.updateSendStatus(MessageStatus.FLAG_SENDING);
        message.setStatus(status);
        message.setText(sendMessageDTO.getText());
        message.setExtra(sendMessageDTO.getExtra());
    }

    @Override
    protected void onPrepareSendMessage(ChatMessageV2PO chatMessage) {
        // No url check or upload branch as in the file handlers; the message is handed straight to
        // the inherited send step.
        _sendMessage(chatMessage);
    }

    @Override
    protected ChatMessageModel toSendMessage(ChatMessageV2PO message) {
        ChatMentionMessageContent chatMentionMessageContent = new ChatMentionMessageContent();
        // The cast requires the extra to be a MentionMessageExtra: any other extra type throws
        // ClassCastException and a null extra throws NullPointerException.
        chatMentionMessageContent.setUserIds(((MentionMessageExtra) message.getExtra()).getUserIds());
        return ChatMessageModel.newBuilder().setMsgId(message.getMsgId())
                .setChatId(message.getChatId())
                .setChatType(message.getChatType())
                .setText(message.getText())
                .setMessageContent(chatMentionMessageContent).build();
    }
}
