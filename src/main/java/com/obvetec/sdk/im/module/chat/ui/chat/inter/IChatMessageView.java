/*
 * Defines what a chat message list view must provide to code driving it. It can load or replace a
 * whole message list and add messages at either end or one at a time. It also updates, removes,
 * recalls or marks messages read by id. Finally it reports scroll, count and visibility state and
 * shows sync-status tips.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.inter;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

import java.util.List;

public interface IChatMessageView {
    int getMessageCount();
    void initChatMessageList(List<ChatMessageV2PO> messageList, boolean isScrollBottom);
    void resetSyncChatMessageList(List<ChatMessageV2PO> messageList, boolean isScrollBottom);
    void updateSyncChatMessageList(List<ChatMessageV2PO> messageList);

    void addChatMessage(ChatMessageV2PO messagePO, boolean isScrollBottom);

    void insertChatMessageListFromStart(List<ChatMessageV2PO> messageList);

    void insertChatMessageListFromEnd(List<ChatMessageV2PO> messageList, boolean needScrollBottom);
    void scrollToBottom();

    boolean isLastMessage(ChatMessageV2PO messagePO);

    void updateChatMessage(ChatMessageV2PO messagePO);
    void deleteChatMessage(String msgId);

    void markRead(List<String> msgIds);

    void justUpdateChatMessage(String msgId);

    void recallChatMessage(String msgId);

    List<ChatMessageV2PO> getVisibleMessageList();

    void showSyncingTips();

    void showSyncErrorTips();

    void showSyncComplete();

    void hideSyncTip();
}
