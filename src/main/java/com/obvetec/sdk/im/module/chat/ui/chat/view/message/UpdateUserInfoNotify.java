/*
 * Callback for refreshing the sender profile shown on a chat message.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

public interface UpdateUserInfoNotify {
    void updateChatMessageProfile(ChatMessageV2PO chatMessageV2PO);
}
