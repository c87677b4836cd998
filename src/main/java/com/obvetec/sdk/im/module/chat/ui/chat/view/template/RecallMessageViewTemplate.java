/*
 * Pairs the RECALL view type with RecallMessageView. DefaultMessageViewTemplateProvider returns
 * RECALL for any recalled message regardless of its stored type, so this template renders every
 * recalled message, not only ones stored as RECALL.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.RecallMessageView;

/**
 * <pre>
 *      desc  :    撤回消息渲染模板
 * </pre>
 */
public class RecallMessageViewTemplate extends SDKMessageViewTemplate<RecallMessageView> {

    public RecallMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.RECALL;
    }


    @Override
    public RecallMessageView createTemplateView(Context context, ViewGroup layout) {
        return new RecallMessageView(context);
    }
}
