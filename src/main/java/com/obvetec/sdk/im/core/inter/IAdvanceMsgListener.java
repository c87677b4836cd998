package com.obvetec.sdk.im.core.inter;

import com.obvetec.sdk.im.core.entity.OfflineMessageModel;
import com.obvetec.sdk.im.core.entity.broadcast.BroadcastMessage;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;

import java.util.List;

/**
 * @Description: 消息监听器，包括接受消息、和广播
 */
public abstract class IAdvanceMsgListener {

    /**
     * 接收到新消息
     *
     */
    public void onReceiveChatMessage(ChatMessageModel message) {

    }

    /**
     * 接收到已读回执回调（目前只支持群聊）
     *
     */
    public void onReceiveReadReceipt(String seqId) {

    }

    /**
     * 新的群通知到达
     *
     */
    public void onReceiveBroadcastMessage(BroadcastMessage message) {

    }

    /**
     * 接收离线消息的回调
     *
     * @param offlineMessageList
     */
    public void onOfflineMessage(List<OfflineMessageModel> offlineMessageList, boolean isStartOfflineMessage, boolean isFinish) {

    }

    /**
     * 接收自定义广播消息
     */

    public void onReceiveCustomerBroadcastMessage(BroadcastCustomContent message) {

    }
}
