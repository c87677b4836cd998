/*
 * Pairs the LOCAL message type with LocalMessageView; creation ignores the parent layout, and
 * binding each message and its display time is left to the SDKMessageViewTemplate base.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.LocalMessageView;

/**
 * <pre>
 *      desc  :    本地消息渲染模板
 * </pre>
 */
public class LocalMessageViewTemplate extends SDKMessageViewTemplate<LocalMessageView> {
    public LocalMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.LOCAL;
    }


    @Override
    public LocalMessageView createTemplateView(Context context, ViewGroup layout) {
        return new LocalMessageView(context);
    }
}
