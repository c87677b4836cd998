/*
 * Contract for chat row views: bind a message, show or hide its time, and map touch coordinates
 * onto a child type, where VIEW_TYPE_CONTENT marks the content area.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.view.View;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

public interface SDKMessageView {

    int VIEW_TYPE_CONTENT = 1;

    void updateChatMessage(ChatMessageV2PO chatMessageInfo);

    void showTime(long time);

    int findChildViewType(float downX, float downY);

    float getContentDownX(float downX);

    float getContentDownY(float downY);

    void onContentClick();

    View getContentView();

    ChatMessageV2PO getChatMessageInfo();
}
