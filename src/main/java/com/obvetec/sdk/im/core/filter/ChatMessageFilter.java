/*
 * Handles socket responses whose action is a one-to-one chat or a group chat. It decodes the JSON
 * extra payload with Gson into a remote message object, converts it to a ChatMessageModel and
 * passes it to the shared AdvancedMsgListenerProvider singleton. doFilter returns true for these
 * two actions, so the dispatching chain stops here. For any other action it returns false, so
 * later filters get a turn.
 */
package com.obvetec.sdk.im.core.filter;

import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.core.AdvancedMsgListenerProvider;
import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.converter.MessageConverter;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.network.mqtt.IMSocketService;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;

/**
 * @Description: 聊天action为1、2的消息过滤
 */
public final class ChatMessageFilter implements ISocketFilter {

    private final IMSocketService socketClient;

    public ChatMessageFilter(IMSocketService socketClient) {
        this.socketClient = socketClient;
    }

    @Override
    public boolean doFilter(SocketResponse response) {
        int action = response.getAction();
        switch (action) {
            case MsgActionType.TYPE_CHAT:
                handleC2CMessage(response);
                return true;
            case MsgActionType.TYPE_GROUP_CHAT:
                handleGroupMessage(response);
                return true;
            default:
                return false;
        }
    }

    private void handleC2CMessage(SocketResponse response) {
        // The extra payload is decoded into a remote C2C message and converted by MessageConverter
        // before notifying, so the listener side receives a ChatMessageModel rather than the raw
        // remote shape.
        MessageConverter.RemoteC2CChatMessage remoteC2CChatMessage = ConvertGson.fromJson(response.getExtra(), MessageConverter.RemoteC2CChatMessage.class);
        ChatMessageModel chatMessageModel = MessageConverter.remoteC2CMessageToPO(remoteC2CChatMessage);
        AdvancedMsgListenerProvider.getInstance().notifyReceiveChatMessage(chatMessageModel);
    }

    private void handleGroupMessage(SocketResponse response) {
        MessageConverter.RemoteGroupChatMessage remoteGroupMessage = ConvertGson.fromJson(response.getExtra(), MessageConverter.RemoteGroupChatMessage.class);
        //群已读回执使用特定type进行区分
        if (remoteGroupMessage.type == 100) {
            // A read receipt forwards only the msgId and builds no ChatMessageModel, so it is not
            // reported as a chat message.
            AdvancedMsgListenerProvider.getInstance().notifyReceiveReadReceipt(remoteGroupMessage.msgId);
        } else {
            ChatMessageModel chatMessageModel = MessageConverter.remoteGroupMessageToPO(remoteGroupMessage);
            AdvancedMsgListenerProvider.getInstance().notifyReceiveChatMessage(chatMessageModel);
        }
    }

}
