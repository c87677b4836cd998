/*
 * Catch-all template for messages whose type the provider does not handle.
 * DefaultMessageViewTemplateProvider maps every unlisted type to -1000, which this template
 * reports, so it must be registered for those messages to render.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.module.chat.ui.chat.view.message.UnknownMessageView;

/**
 * <pre>
 *      desc  :    未知类型消息渲染模板
 * </pre>
 */
public class UnknownMessageViewTemplate extends SDKMessageViewTemplate<UnknownMessageView> {

    /**
     * 默认的未知类型消息的消息视图
     */
    public static final int DEFAULT_UNKNOWN_VIEW_TYPE = -1000;


    public UnknownMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return DEFAULT_UNKNOWN_VIEW_TYPE;
    }


    @Override
    public UnknownMessageView createTemplateView(Context context, ViewGroup layout) {
        return new UnknownMessageView(context);
    }
}
