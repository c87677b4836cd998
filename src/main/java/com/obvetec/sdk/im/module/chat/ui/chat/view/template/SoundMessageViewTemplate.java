/*
 * Pairs the SOUND view type with SoundMessageView, built from the given context only; the parent
 * layout is ignored, and each message is bound by the SDKMessageViewTemplate base.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.SoundMessageView;

/**
 * <pre>
 *      desc  :    语音消息渲染模板
 * </pre>
 */
public class SoundMessageViewTemplate extends SDKMessageViewTemplate<SoundMessageView> {
    public SoundMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.SOUND;
    }


    @Override
    public SoundMessageView createTemplateView(Context of, ViewGroup layout) {
        return new SoundMessageView(of);
    }
}
