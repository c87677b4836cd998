package com.obvetec.sdk.im.core.msg;

import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.inter.IAdvanceMsgListener;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;

import java.util.List;

/**
 * Chat message operations. Every result is delivered through a callback, except generateMsgId.
 */
public interface IChatMessageSerice {


    void addAdvancedMsgListener(IAdvanceMsgListener callback);

    void removeAdvanceMsgListener(IAdvanceMsgListener callback);

    /**
     * 消息已读上报
     * @param messageId
     * @param callback
     */
    void markMessageAsRead(String messageId, ICallback callback);

    /**
     * 发送聊天消息
     * @param messageModel
     * @param callback
     */
    void sendMessage(ChatMessageModel messageModel, IValueCallback<ChatMessageModel> callback);

    /**
     * 清空历史消息记录
     * @param iChatType
     * @param Id 可以是单聊用户id
     * @param iCallback
     *
     */
    void clearHistoryMessage(int iChatType,String Id,ICallback iCallback);

    /**
     * 清空所有消息记录
     */
    void clearAllMessage(ICallback callback);

    /**
     * Two overloads: one sends plain text and the other a custom content object.
     */
    void sendBroadcastMessage(String content, ICallback callback);

    void sendBroadcastMessage(BroadcastCustomContent content, ICallback callback);


    void getMessageStatus(List<String> messages, IValueCallback<int[]> callback);


    /**
     * 获取远程会话历史消息列表
     *
     * @param type     会话类型
     * @param targetId 单聊会话的imid,发给谁，群聊会话的群ID
     * @param count    拉取的消息条数
     * @param startTime 从哪条消息开始算
     * @param getRemoteMessageCallback     {@code onSuccess}返回拉取到的会话历史消息
     */
    void getRemoteMessageList(int type, String targetId, int count, long startTime, IValueCallback<List<ChatMessageModel>> getRemoteMessageCallback);


    /**
     * Returns the id directly rather than through a callback.
     */
    String generateMsgId();

    void recallMessage(String msgId, int recallLimit, ICallback iCallback);



}
