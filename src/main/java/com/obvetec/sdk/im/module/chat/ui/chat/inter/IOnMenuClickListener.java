/*
 * Receives the action chosen from a per-message menu. Copy, favorite and forward also pass text,
 * while the remaining actions take only the message.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.inter;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

public interface IOnMenuClickListener {
    void onCopyMenuClick(ChatMessageV2PO messagePO, String text);

    void onDeleteMenuClick(ChatMessageV2PO messagePO);

    void onFavoriteMenuClick(ChatMessageV2PO messagePO, String text);

    void onRecallMenuClick(ChatMessageV2PO messagePO);

    void onForwardMenuClick(ChatMessageV2PO messagePO, String text);

    void onQuoteMenuClick(ChatMessageV2PO messagePO);

    void onAddStickerMenuClick(ChatMessageV2PO messagePO);

    void onMultipleChoiceMenuClick(ChatMessageV2PO messagePO);

    void onEditClick(ChatMessageV2PO messagePO);
}
