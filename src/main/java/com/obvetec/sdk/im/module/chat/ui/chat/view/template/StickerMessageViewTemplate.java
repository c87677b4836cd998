/*
 * Builds sticker message views whose content tap opens a full-screen sticker preview. The tap
 * reads the file info of whichever message the view holds at that moment and passes its url and
 * message id to PreviewSickerActivity as the extras that activity reads back.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.StickerMessageView;
import com.obvetec.sdk.im.module.chat.ui.media.PreviewSickerActivity;

/**
 * <pre>
 *      desc  :    贴纸消息渲染模板
 * </pre>
 */
public class StickerMessageViewTemplate extends SDKMessageViewTemplate<StickerMessageView> {
    public StickerMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.STICKER;
    }


    @Override
    public StickerMessageView createTemplateView(Context context, ViewGroup layout) {
        StickerMessageView stickerMessageView = new StickerMessageView(context);

        stickerMessageView.setOnContentClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(final View view) {
                FilePO stickerInfo = stickerMessageView.getChatMessageInfo().getFilePO();
                // A message without file info ignores the tap.
                if (stickerInfo != null) {
                    Intent intent = new Intent(view.getContext(), PreviewSickerActivity.class);
                    // NEW_TASK lets the start succeed even when the view's context is not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", stickerInfo.getUrl());
                    // The msgId extra lets the preview close itself when this message is later
                    // recalled or deleted.
                    intent.putExtra("msgId", stickerInfo.getMsgId());
                    view.getContext().startActivity(intent);
                }
            }
        });

        return stickerMessageView;
    }
}
