/*
 * Base for the built-in templates: subclasses supply the view type and build the view, while
 * rendering is shared and drives the view through its SDKMessageView side.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.SDKMessageView;

/**
 * <pre>
 *      desc  :    消息渲染模板实现类
 * </pre>
 */
public abstract class SDKMessageViewTemplate<T extends View & SDKMessageView> implements MessageViewTemplate<T> {

    @Override
    public void renderTemplate(T typedView, int position, ChatMessageV2PO chatMessage, long showTime) {
        SDKMessageView chatMessageView = (SDKMessageView) typedView;
        // The message is pushed first, then the time; the list position is not used.
        chatMessageView.updateChatMessage(chatMessage);
        chatMessageView.showTime(showTime);
    }

    @Override
    public abstract T createTemplateView(Context context, ViewGroup layout);

    @Override
    public abstract int getViewType();
}
