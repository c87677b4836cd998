/*
 * Full-screen preview of one sticker image, opened with a url and a message id in its intent. It
 * loads the image with Glide, falling back to a default drawable when the url is missing or fails
 * to load. While open, it listens for message changes so it can close itself when the previewed
 * message is recalled, with a toast, or deleted. The listener is registered in onCreate and
 * removed in onDestroy, so the shared message manager holds no reference once the screen is gone.
 */
package com.obvetec.sdk.im.module.chat.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvetec.sdk.base.widget.titlebar.TitleBar;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.configuration.UIConfig;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;

/**
 * <pre>
 *      desc  :    贴纸（表情）预览
 * </pre>
 */
public class PreviewSickerActivity extends AppCompatActivity {

    private ImageView stickerView;

    private TitleBar titleBar;

    private String msgId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_sdk_activity_preview_sticker);
        titleBar = findViewById(R.id.sdk_titleBar);
        stickerView = findViewById(R.id.stickerView);

        titleBar.setNavigateClickListener(view -> onBackPressed());
        UIConfig.initTitleBar(titleBar);

        Intent intent = getIntent();

        msgId = intent.getStringExtra("msgId");
        String data = intent.getStringExtra("url");
        // With no url, Glide is skipped and the default sticker is shown directly; otherwise the
        // same drawable serves as the placeholder while loading and as the error image.
        if (data == null) {
            stickerView.setImageResource(R.drawable.im_sdk_chat_sticker_fix_default);
        } else {
            Glide.with(this).load(data)
                    .apply(new RequestOptions().error(R.drawable.im_sdk_chat_sticker_fix_default)
                            .placeholder(R.drawable.im_sdk_chat_sticker_fix_default))
                    .into(stickerView);
        }

        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
    }


    /**
     *  消息通知监听
     */
    private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        @Override
        public void onMessageChanged(final ChatMessageV2PO chatMessageV2PO) {
            // TextUtils.equals tolerates nulls, so a null msgId on either side causes no
            // exception.
            if (TextUtils.equals(chatMessageV2PO.getMsgId(), msgId)) { //是预览的消息
                MessageStatus messageStatus = chatMessageV2PO.getStatus();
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
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }
}
