/*
 * Pairs the TEXT view type with TextMessageView; no click handling is added here, and the
 * SDKMessageViewTemplate base binds each message and its display time to the view.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.TextMessageView;

/**
 * <pre>
 *      desc  :    文本消息渲染模板
 * </pre>
 */
public class TextMessageViewTemplate extends SDKMessageViewTemplate<TextMessageView> {
    public TextMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.TEXT;
    }


    @Override
    public TextMessageView createTemplateView(Context of, ViewGroup layout) {
        return new TextMessageView(of);
    }
}
