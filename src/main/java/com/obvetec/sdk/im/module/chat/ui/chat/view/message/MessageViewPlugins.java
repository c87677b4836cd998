/*
 * Hooks for customising message rows. ViewPlugin has one hook to set up a BaseMessageView and one
 * to fill in the sender profile for a message; DefaultViewPlugin leaves setup empty.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

public class MessageViewPlugins {
    public interface ViewPlugin {

        void initBaseMessageView(BaseMessageView messageView);

        void updateChatMessageProfile(ChatMessageV2PO chatMessageInfo, BaseMessageView messageView);
    }

    public static class DefaultViewPlugin implements ViewPlugin {

        @Override
        public void initBaseMessageView(BaseMessageView messageView) {

        }

        @Override
        public void updateChatMessageProfile(ChatMessageV2PO chatMessageInfo, BaseMessageView messageView) {
            int chatType = chatMessageInfo.getChatType();
            messageView.loadAvatar(chatMessageInfo.getSenderAvatar());
            // chat type 0: single chat, nickname is not shown there
            messageView.setAllowShowNickname(chatType != ChatType.C2C && !chatMessageInfo.isSelf());
            messageView.setNicknameText(chatMessageInfo.getSenderNickname());
        }
    }
}
