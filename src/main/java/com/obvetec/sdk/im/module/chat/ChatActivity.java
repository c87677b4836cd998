/*
 * Opens the chat screen: redirectTo puts the chat id, name and type into the launching intent, and
 * the base activity hosts the ChatV2Fragment returned by createFragment, with a colourable,
 * translucent status bar.
 */
package com.obvetec.sdk.im.module.chat;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obvetec.sdk.base.mvp.BaseFragmentActivity;
import com.obvetec.sdk.im.module.chat.ui.chat.ChatV2Fragment;

public class ChatActivity extends BaseFragmentActivity {

    /**
     * The extra keys are plain strings, so whatever reads them must spell them the same way;
     * chatType travels as an int extra.
     */
    public static void redirectTo(Context cxt, String chatId, String chatName, int chatType) {
        Intent intent = new Intent(cxt, ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_ID", chatId);
        intent.putExtra("EXTRA_CHAT_NAME", chatName);
        intent.putExtra("EXTRA_CHAT_TYPE", chatType);
        cxt.startActivity(intent);
    }

    @Override
    protected boolean isCanSetStatusBarColor() {
        return true;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected Fragment createFragment() {
        return new ChatV2Fragment();
    }
}
