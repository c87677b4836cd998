/*
 * Claims socket responses that carry system traffic: direct pushes of custom broadcast content,
 * offline message syncs and group change notices. Each one becomes a callback on the
 * AdvancedMsgListenerProvider singleton. Payloads are decoded with Gson into MessageConverter
 * remote types, then reshaped into SDK models such as OfflineMessageModel and BroadcastMessage.
 * The only state is a flag marking whether the next offline batch starts a sync;
 * handleOfflineMessage reads and clears it, and setStartOfflineMessage can reset it from outside.
 * Unrecognised actions return false so the next filter in the chain is tried.
 */
package com.obvetec.sdk.im.core.filter;

import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.core.AdvancedMsgListenerProvider;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.converter.MessageConverter;
import com.obvetec.sdk.im.core.entity.BroadcastGroupChangedModel;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.core.entity.OfflineMessageModel;
import com.obvetec.sdk.im.core.entity.broadcast.BroadcastMessage;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.InternalLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 系统消息拦截器
 */
public final class SystemMessageFilter implements ISocketFilter {

    /**
     * True until the first offline batch has been delivered, so listeners can tell the opening
     * batch of a sync from later ones.
     */
    private boolean isStartOfflineMessage = true;

    @Override
    public boolean doFilter(SocketResponse response) {
        int action = response.getAction();
        switch (action) {
            case MsgActionType.TYPE_MESSAGE_PUSH_RECEIVE: {
                // Push content arrives as a JSON string in data rather than in extra.
                handleMessagePush(response.getData());
                return true;
            }
            case MsgActionType.TYPE_SYSTEM_MSG:
            // Both actions share the same sync payload shape and the same offline handling.
            case MsgActionType.TYPE_OFFLINE_SESSION_SYNC: {
                //离线消息
                MessageConverter.RemoteSyncMessage remoteSyncMessage = ConvertGson.fromJson(response.getExtra(), MessageConverter.RemoteSyncMessage.class);
                handleOfflineMessage(remoteSyncMessage);
                return true;
            }
            case MsgActionType.TYPE_GROUP_SYSTEM: {
                //群改变
                MessageConverter.RemoteGroupSystemMessage remoteGroupSystemMessage = ConvertGson.fromJson(response.getExtra(), MessageConverter.RemoteGroupSystemMessage.class);
                handleGroupChangedSystemMessage(remoteGroupSystemMessage);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Setting this back to true makes the next offline batch report itself as the start again.
     */
    public void setStartOfflineMessage(boolean startOfflineMessage) {
        isStartOfflineMessage = startOfflineMessage;
    }

    // 默认的系统消息类型，直接忽略
    private void handleGroupSystemMessage(MessageConverter.RemoteSystemMessage remoteSystemMessage) {
        switch (remoteSystemMessage.data.type) {
            default:
                break;
        }
    }

    /**
     * Wraps a custom payload and its subtype into BroadcastCustomContent and hands it to the same
     * listener callback used for direct pushes.
     */
    private void handleCustomerDiyMessage(MessageConverter.RemoteCustomDiyMessage remoteCustomDiyMessage) {
        BroadcastCustomContent customContent = new BroadcastCustomContent();
        customContent.setData(remoteCustomDiyMessage.data);
        customContent.setSubType(remoteCustomDiyMessage.subType);
        AdvancedMsgListenerProvider.getInstance().notifyReceiveCustomerBroadcastMessage(customContent);
    }

    private void handleGroupChangedSystemMessage(MessageConverter.RemoteGroupSystemMessage systemMessage) {
        BroadcastMessage message = new BroadcastMessage();
        // Type is fixed at 1 for every group change notice; the server seqId becomes the broadcast
        // id, while a fresh msgId comes from the message manager.
        message.setType(1);
        message.setBroadcastId(systemMessage.seqId);
        message.setMsgId(RealIMClient.getMessageManager().generateMsgId());
        BroadcastGroupChangedModel changedModel = new BroadcastGroupChangedModel();
        changedModel.setSubType(systemMessage.subType);
        changedModel.setGroupInfo(systemMessage.groupInfo);
        // Each member gets the enclosing group id before delivery. If memberList is absent, this
        // loop is skipped.
        if (systemMessage.memberList != null) {
            for (GroupMemberInfoModel member : systemMessage.memberList) {
                member.setGroupId(systemMessage.groupId);
            }
        }
        changedModel.setMemberList(systemMessage.memberList);
        changedModel.setOperator(systemMessage.operator);
        message.setContent(changedModel);
        AdvancedMsgListenerProvider.getInstance().notifyReceiveBroadcastMessage(message);
    }

    /**
     * Flattens a sync payload into one OfflineMessageModel per conversation, with first argument 0
     * for one-to-one chats keyed by imid and 1 for groups keyed by groupId, each carrying its
     * count and converted messages. Conversations whose message list is null or empty are dropped,
     * yet the listener is still notified even when the resulting list is empty.
     */
    private void handleOfflineMessage(MessageConverter.RemoteSyncMessage syncMessage) {
        List<OfflineMessageModel> offlineMessageList = new ArrayList<>();
        List<MessageConverter.RemoteSyncMessage.C2CChatItem> remoteC2cList = syncMessage.friendList;
        if (remoteC2cList != null && !remoteC2cList.isEmpty()) {
            for (MessageConverter.RemoteSyncMessage.C2CChatItem c2cChatItem : remoteC2cList) {
                List<MessageConverter.RemoteC2CChatMessage> remoteMessages = c2cChatItem.messageList;
                if (remoteMessages != null && !remoteMessages.isEmpty()) {
                    List<ChatMessageModel> list = new ArrayList<>();
                    for (MessageConverter.RemoteC2CChatMessage message : remoteMessages) {
                        list.add(MessageConverter.remoteC2CMessageToPO(message));
                    }
                    offlineMessageList.add(new OfflineMessageModel(0, c2cChatItem.imid, c2cChatItem.count, list));
                }
            }
        }
        List<MessageConverter.RemoteSyncMessage.GroupChatItem> remoteGroupList = syncMessage.groupList;
        if (remoteGroupList != null && !remoteGroupList.isEmpty()) {
            for (MessageConverter.RemoteSyncMessage.GroupChatItem groupChatItem : remoteGroupList) {
                List<MessageConverter.RemoteGroupChatMessage> remoteMessages = groupChatItem.messageList;
                if (remoteMessages != null && !remoteMessages.isEmpty()) {
                    List<ChatMessageModel> list = new ArrayList<>();
                    for (MessageConverter.RemoteGroupChatMessage messages : remoteMessages) {
                        list.add(MessageConverter.remoteGroupMessageToPO(messages));
                    }
                    offlineMessageList.add(new OfflineMessageModel(1, groupChatItem.groupId, groupChatItem.count, list));
                }
            }
        }
        // is_over equal to 1 marks the final batch. For example, a first sync split across two
        // responses reports start true, finish false, then start false, finish true.
        AdvancedMsgListenerProvider.getInstance().notifyOfflineMessage(offlineMessageList, isStartOfflineMessage, syncMessage.is_over == 1);
        // Cleared only after notifying, so only the first batch after construction or a reset
        // reports true.
        isStartOfflineMessage = false;
    }

    /**
     * 直接推送的自定义消息
     *
     * @param data 推送数据
     */
    private void handleMessagePush(String data) {
        InternalLog.sDebug("handleMessagePush==" + data);
        // The whole data string is decoded straight into BroadcastCustomContent, with no
        // MessageConverter step.
        BroadcastCustomContent broadcastCustomContent = ConvertGson.fromJson(data, BroadcastCustomContent.class);
        AdvancedMsgListenerProvider.getInstance().notifyReceiveCustomerBroadcastMessage(broadcastCustomContent);
    }
}
