/*
 * Supplies the PICTURE view type and builds a plain ImageMessageView for it; no click handler is
 * attached here, and the SDKMessageViewTemplate base fills the view with the message and its time.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.ImageMessageView;

/**
 * <pre>
 *      desc  :    图片消息渲染模板
 * </pre>
 */
public class ImageMessageViewTemplate extends SDKMessageViewTemplate<ImageMessageView> {
    public ImageMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.PICTURE;
    }


    @Override
    public ImageMessageView createTemplateView(Context context, ViewGroup layout) {
        return new ImageMessageView(context);
    }
}
