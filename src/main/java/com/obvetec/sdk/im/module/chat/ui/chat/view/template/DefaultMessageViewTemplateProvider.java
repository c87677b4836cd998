/*
 * Holds the registered message view templates keyed by view type, and maps each chat message to
 * the view type used to look one up. A caller first asks getViewType for a message, then passes
 * that number to getChatMessageViewTemplate. The lookup returns null when nothing was registered
 * under that number, so templates must be registered beforehand for every type getViewType can
 * return, including the recall and unknown types.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.template;

import android.util.SparseArray;
import android.view.View;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

/**
 * <pre>
 *      desc  :    默认实现的消息渲染模板管理类，维护了
 *                 1. 回调注册接口
 *                 2. 根据viewType 获取消息模板 MessageViewTemplate
 *                 3. 根据消息获取对应的消息模板viewType (实现此接口的类需要注意，SDKMessageViewTemplate实现类中声明的getViewType 必须和这里的一致)
 * </pre>
 */
public class DefaultMessageViewTemplateProvider implements MessageViewTemplateProvider {

    private SparseArray<MessageViewTemplate<?>> templates = new SparseArray<>();


    @Override
    public <T extends View> void registerTemplate(MessageViewTemplate<T> template) {
        // The key is the template's own getViewType; registering a second template with the same
        // type replaces the earlier one.
        templates.append(template.getViewType(), template);
    }


    @Override
    public void unregisterTemplate(int viewType) {
        templates.remove(viewType);
    }


    @Override
    public int getViewType(ChatMessageV2PO chatMessageInfo) {
        int msgType = chatMessageInfo.getMsgType();
        // Recall status wins over the stored type: a recalled text message, for example, yields
        // RECALL rather than TEXT.
        if (chatMessageInfo.getStatus().isRecall()) {
            return ChatMessageType.RECALL;
        }
        switch (msgType) {
            case ChatMessageType.LOCAL:
            case ChatMessageType.TEXT:
            case ChatMessageType.SOUND:
            case ChatMessageType.PICTURE:
            case ChatMessageType.VIDEO:
            case ChatMessageType.FILE:
            case ChatMessageType.RECALL:
            case ChatMessageType.MENTION:
            case ChatMessageType.CONTACT_CARD:
            case ChatMessageType.STICKER:
            case ChatMessageType.LOCATION:
            case ChatMessageType.COMBINE:
                return msgType;
            default: // 暂时没有处理的信息，设置默认未知消息
                // Any type not listed above collapses to -1000, so the unknown-message template
                // renders it.
                return UnknownMessageViewTemplate.DEFAULT_UNKNOWN_VIEW_TYPE;
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> MessageViewTemplate<T> getChatMessageViewTemplate(int viewType) {
        // Unchecked cast: the caller's T must match the view class the stored template produces,
        // or a ClassCastException appears once the view is used as T.
        return (MessageViewTemplate<T>) templates.get(viewType);
    }
}
