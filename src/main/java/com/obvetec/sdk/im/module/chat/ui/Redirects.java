/*
 * Opens the chat screen by class name with an Intent carrying the chat id and chat type. The chat
 * name and a message to position on are added only when present, and the open type is always 1.
 * Any exception raised while launching is logged and swallowed.
 */
package com.obvetec.sdk.im.module.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvetec.sdk.base.utils.LogUtils;

public class Redirects {
    /**
     * @param chatId 单聊chatId为对方的userId 群聊chatId,就为群聊的groupId
     */
    public static void redirectToChatHistory(Context ctx, String chatId, int chatType, String nickname, String msgId) {
        try {
            Intent intent = new Intent();
            intent.setClassName(ctx, "com.obvetec.sdk.im.module.chat.ChatActivity");
            intent.putExtra("EXTRA_CHAT_ID", chatId);
            intent.putExtra("EXTRA_CHAT_TYPE", chatType);
            // Blank values are left out of the intent rather than passed as empty strings.
            if (!TextUtils.isEmpty(nickname)) {
                intent.putExtra("EXTRA_CHAT_NAME", nickname);
            }
            if (!TextUtils.isEmpty(msgId)) {
                intent.putExtra("EXTRA_POSITION_MSG_iD", msgId);
            }
            intent.putExtra("EXTRA_OPEN_TYPE", 1);
            // Failures here, such as the target activity not being found, end in the catch below
            // instead of propagating.
            ctx.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("Redirects", "redirectToChatHistory error");
        }
    }
}
