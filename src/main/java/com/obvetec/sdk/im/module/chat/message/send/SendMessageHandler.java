/*
 * Contract for a per-message-type send handler: send from a new request or a stored message,
 * resend a stored message, and cancel.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

public interface SendMessageHandler {
    void sendMessage(SendMessageDTO sendMessageDTO);

    void sendMessage(ChatMessageV2PO chatMessage);

    void resendMessage(ChatMessageV2PO chatMessage);

    void cancel();
}
