/*
 * Full-screen, scrollable view of one text message, taken from the intent's text and msgId extras.
 * The text passes through EmojiManager at the view's text size before display. A message listener
 * registered in onCreate closes the screen when that message is recalled, showing a toast, or
 * deleted, and onDestroy removes the listener from the shared manager.
 */
package com.obvetec.sdk.im.module.chat.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvetec.sdk.base.widget.titlebar.TitleBar;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.configuration.UIConfig;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;

/**
 * <pre>
 *      desc  :  文本信息预览
 * </pre>
 */
public class PreviewTextActivity extends AppCompatActivity {

    private TextView previewTextView;

    private TitleBar titleBar;

    private String msgId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_sdk_activity_preview_text);
        titleBar = findViewById(R.id.sdk_titleBar);
        previewTextView = findViewById(R.id.previewTextView);
        // ScrollingMovementMethod lets the TextView scroll long text on its own without a
        // ScrollView.
        previewTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        titleBar.setNavigateClickListener(view -> onBackPressed());
        UIConfig.initTitleBar(titleBar);

        Intent intent = getIntent();

        msgId = intent.getStringExtra("msgId");
        String data = intent.getStringExtra("text");
        previewTextView.setText(EmojiManager.handleEmojiCharSequence(this, data, previewTextView.getTextSize()));

        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
    }


    private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        @Override
        public void onMessageChanged(final ChatMessageV2PO chatMessageV2PO) {
            // Only changes to the previewed message matter; other message ids are ignored.
            if (TextUtils.equals(chatMessageV2PO.getMsgId(), msgId)) { //是预览的消息
                MessageStatus messageStatus = chatMessageV2PO.getStatus();
                // Recall is checked before delete, so a message flagged both ways gets the recall
                // toast.
                if (messageStatus.isRecall()) { //消息被撤回
                    TipHelper.showToast("消息已被撤回");
                    finish();
                } else if (messageStatus.isDelete()) { //消息被删除
                    finish();
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, the shared manager would keep the finished activity reachable and
        // keep calling it.
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }
}
