/*
 * Pairs the VIDEO view type with VideoMessageView, built from the given context alone; message and
 * time binding come from the SDKMessageViewTemplate base.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.ViewGroup;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.VideoMessageView;

/**
 * <pre>
 *      desc  :    视频消息渲染模板
 * </pre>
 */
public class VideoMessageViewTemplate extends SDKMessageViewTemplate<VideoMessageView> {
    public VideoMessageViewTemplate() {
    }


    @Override
    public int getViewType() {
        return ChatMessageType.VIDEO;
    }


    @Override
    public VideoMessageView createTemplateView(Context of, ViewGroup layout) {
        return new VideoMessageView(of);
    }
}
