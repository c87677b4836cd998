package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.view.View;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

/**
 * <pre>
 *      desc  :  消息渲染模板接口声明类，为了维护模板代码独立清晰，
 *               根据viewtype得到对应消息和渲染模板
 *               注意：同一种TemplateProvider, 内部的 viewType注册注销不是多线程操作.
 *
 * </pre>
 */
public interface MessageViewTemplateProvider {

    /**
     * 消息类型布局定义  default: 暂时没有处理的信息，设置默认未知消息 MessageViewTemplate 的实现类为
     * {@link UnknownMessageViewTemplate }
     * <p>
     * msg_type = 0 本地消息     {@link LocalMessageViewTemplate}
     * msg_type = 1 文本消息     {@link TextMessageViewTemplate}
     * msg_type = 2 语音消息     {@link SoundMessageViewTemplate}
     * msg_type = 3 图片消息     {@link ImageMessageViewTemplate}
     * msg_type = 4 视频消息     {@link VideoMessageViewTemplate}
     * msg_type = 5 文件消息     {@link FileMessageViewTemplate}
     * msg_type = 6 撤回消息     {@link RecallMessageViewTemplate}
     * msg_type = 8 联系人名片消息 {@link ContactCardMessageViewTemplate}
     * msg_type = 9 表情贴纸消息 {@link StickerMessageViewTemplate}
     * msg_type = -1000 => 未知的消息类型为 {@link UnknownMessageViewTemplate}
     */


    /**
     * 取消MessageViewTemplate消息渲染模板注册
     *
     * @param viewType 注册时候的viewtype
     */
    void unregisterTemplate(int viewType);


    /**
     * 注册MessageViewTemplate消息渲染模板
     * 消息渲染模板：如果您需要定制部分消息的渲染方式请重写实现 {@link MessageViewTemplate }，在初始化入口可以根据messageType和MessageViewTemplate子类一一对应注册即：
     * <p>
     * 在程序入口处注册设置模板，如 messageViewTemplateProvider.registerTemplate(new TextMessageViewTemplate())；
     *
     * @param template 自定义消息渲染模板
     */
    <T extends View> void registerTemplate(MessageViewTemplate<T> template);


    /**
     * 根据消息获取消息渲染模板id
     *
     * @param chatMessageInfo 消息信息
     */
    int getViewType(ChatMessageV2PO chatMessageInfo);


    /**
     * 获取注册的消息渲染模板
     *
     * @param viewType ViewType  由 {@link #getViewType(ChatMessageV2PO)} 得到
     */
    <T extends View> MessageViewTemplate<T> getChatMessageViewTemplate(int viewType);
}
