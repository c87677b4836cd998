package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

/**
 * <pre>
 *      desc  :    消息渲染模板接口声明类
 *
 *                 详见{@link #createTemplateView(Context, ViewGroup) }  {@link #getViewType() } {@link #renderTemplate(View, int, ChatMessageV2PO, long)}
 * </pre>
 */
public interface MessageViewTemplate<T extends View> {

    /**
     * 获取消息渲染模板对应的viewType, 模板分类和viewType 规则定义参考{@link MessageViewTemplateProvider}
     */
    int getViewType();


    /**
     * 获取渲染内容模板View
     *
     * @param context Context
     * @param layout  ViewGroup
     */
    T createTemplateView(Context context, ViewGroup layout);


    /**
     * 渲染具体消息内容布局
     *
     * @param typedView ChatMessageView  消息view
     * @param position  列表中的position
     * @param chatMessage  当前消息对象
     * @param showTime  消息显示的时间
     */
    void renderTemplate(T typedView, int position, ChatMessageV2PO chatMessage, long showTime);
}
