/*
 * Implements the SDK's chat message operations as a lazily created singleton. Most calls turn
 * their arguments into a CommonRequest with an action code and named extra arguments, then pass it
 * to ChatSendRxHelper to get an RxJava Single of the socket reply. They subscribe on the io
 * scheduler and report the outcome through CallbackUtils, so the caller's callback runs on a
 * background thread, with errors wrapped by ErrorInfoFactory. History fetches also convert the
 * reply with MessageConverter and check the server ids before handing back a sorted list. Listener
 * registration is handed to AdvancedMsgListenerProvider.
 */
package com.obvetec.sdk.im.core.msg;

import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.common.SocketCode;
import com.obvetec.sdk.im.core.AdvancedMsgListenerProvider;
import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.caught.ErrorInfoFactory;
import com.obvetec.sdk.im.core.caught.SocketException;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.converter.MessageConverter;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.inter.IAdvanceMsgListener;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.CallbackUtils;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.core.utils.IDs;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ChatChatMessageService implements IChatMessageSerice {
    private static ChatChatMessageService INSTANCE;

    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock keeps two threads from each creating an instance.
     */
    public static ChatChatMessageService getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (ChatChatMessageService.class) {
            if (INSTANCE == null) {
                INSTANCE = new ChatChatMessageService();
            }
        }
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private ChatChatMessageService() {

    }

    @Override
    public void sendMessage(final ChatMessageModel message, final IValueCallback<ChatMessageModel> callback) {
        // ChatSendRxHelper.createMessageSingle does the sending. On success the callback receives
        // the model the Single emits; on failure it receives an error built from the throwable.
        ChatSendRxHelper.createMessageSingle(message).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new EmptySingleObserver<ChatMessageModel>() {
                    @Override
                    public void onSuccess(final ChatMessageModel value) {
                        CallbackUtils.success(callback, value);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createMessageErrorInfo(e));
                    }
                });
    }

    @Override
    public void recallMessage(final String msgId, final int chatType, final ICallback callback) {
        // chatType 1 or 2 becomes wire chat_type 2. Every other value, including 0, is sent
        // as 1.
        int wireChatType = chatType == ChatType.GROUP || chatType == ChatType.CUSTOMER ? 2 : 1;
        // Sends TYPE_recall with msg_id and the mapped chat_type. The reply's content is ignored,
        // and only success or failure reaches the callback.
        ChatSendRxHelper.createWSCallSingle(CommonRequest.newBuilder()
                .setAction(MsgActionType.TYPE_recall)
                .putExtraArgument("msg_id", msgId)
                .putExtraArgument("chat_type", wireChatType)
                .build(), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new EmptySingleObserver<Object>() {
                    @Override
                    public void onSuccess(final Object o) {
                        CallbackUtils.success(callback);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createMessageErrorInfo(e));
                    }
                });
    }


    @Override
    public void clearHistoryMessage(final int chatType, final String chatId, final ICallback callback) {
        CommonRequest.Builder builder = CommonRequest.newBuilder()
                .setAction(MsgActionType.TYPE_clearMsg)
                .putExtraArgument("chat_id", chatId);
        // C2C maps to chat_type 1, and group or customer maps to 2. Any other chatType fails at
        // once with ErrorInfo.common, and no request is sent.
        if (chatType == ChatType.C2C) {
            builder.putExtraArgument("chat_type", 1);
        } else if (chatType == ChatType.GROUP || chatType == ChatType.CUSTOMER) {
            builder.putExtraArgument("chat_type", 2);
        } else {
            CallbackUtils.error(callback, ErrorInfo.common());
            return;
        }

        // Unlike recall, the result is observed on the computation scheduler, so the callback runs
        // on a computation thread.
        ChatSendRxHelper.createWSCallSingle(builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new EmptySingleObserver<Object>() {
                    @Override
                    public void onSuccess(final Object o) {
                        CallbackUtils.success(callback);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createMessageErrorInfo(e));
                    }
                });
    }

    @Override
    public void getRemoteMessageList(final int chatType, final String chatId, final int count, final long seqId, final IValueCallback<List<ChatMessageModel>> callback) {
        Single single;
        // Both branches send action 6 with the same arguments except type, which is 1 for C2C and
        // 2 for group or customer; only the C2C call also passes 10 to createWSCallSingle. msg_id
        // is seqId when seqId is positive and null otherwise, so 0 or a negative seqId sends no
        // starting id.
        if (chatType == ChatType.C2C) {
            single = ChatSendRxHelper.createWSCallSingle(CommonRequest.newBuilder()
                    .setAction(6)
                    .putExtraArgument("msg_id", seqId > 0 ? seqId : null)
                    .putExtraArgument("type", 1)
                    .putExtraArgument("send_id", chatId)
                    .putExtraArgument("limit", count)
                    .build(), 10)
                    .flatMap(new Function<SocketResponse, Single<List<ChatMessageModel>>>() {
                        @Override
                        public Single<List<ChatMessageModel>> apply(final SocketResponse response) throws Exception {
                            // A null converted list gives an empty result rather than an error.
                            // Each remote entry becomes a ChatMessageModel before the ids are
                            // checked.
                            List<MessageConverter.RemoteC2CChatMessage> remoteMessages = MessageConverter.covertRemoteC2CHistoryMessageListNew(response);
                            List<ChatMessageModel> messages = new ArrayList<>();
                            if (remoteMessages != null) {
                                for (MessageConverter.RemoteC2CChatMessage remoteMessage : remoteMessages) {
                                    messages.add(MessageConverter.remoteC2CMessageToPO(remoteMessage));
                                }
                            }

                            // checkRemoteMessageList may throw inside apply. RxJava turns that
                            // into onError, so a bad id sequence reaches the callback as an error.
                            return Single.just(checkRemoteMessageList(messages, seqId));
                        }
                    })
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
        } else if (chatType == ChatType.GROUP || chatType == ChatType.CUSTOMER) {
            single = ChatSendRxHelper.createWSCallSingle(CommonRequest.newBuilder()
                    .setAction(6)
                    .putExtraArgument("msg_id", seqId > 0 ? seqId : null)
                    .putExtraArgument("type", 2)
                    .putExtraArgument("send_id", chatId)
                    .putExtraArgument("limit", count)
                    .build())
                    .flatMap(new Function<SocketResponse, Single<List<ChatMessageModel>>>() {
                        @Override
                        public Single<List<ChatMessageModel>> apply(final SocketResponse response) throws Exception {
                            // Same conversion as the C2C branch, using the group message type and
                            // the group converter.
                            List<MessageConverter.RemoteGroupChatMessage> remoteMessages = MessageConverter.covertRemoteGroupHistoryMessageListNew(response);
                            List<ChatMessageModel> messages = new ArrayList<>();
                            if (remoteMessages != null) {
                                for (MessageConverter.RemoteGroupChatMessage remoteMessage : remoteMessages) {
                                    messages.add(MessageConverter.remoteGroupMessageToPO(remoteMessage));
                                }
                            }

                            return Single.just(checkRemoteMessageList(messages, seqId));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io());
        } else {
            // For an unsupported chatType the error is reported straight away on the calling
            // thread, and nothing is sent.
            CallbackUtils.error(callback, ErrorInfoFactory.createMessageErrorInfo(new RuntimeException("getRemoteMessageList error")));
            return;
        }
        // Subscribing here starts whichever request was chosen; both branches already set the io
        // scheduler for subscription and observation.
        single.subscribe(new EmptySingleObserver<List<ChatMessageModel>>() {
            @Override
            public void onSuccess(final List<ChatMessageModel> list) {
                CallbackUtils.success(callback, list);
            }

            @Override
            public void onError(final Throwable e) {
                CallbackUtils.error(callback, ErrorInfoFactory.createMessageErrorInfo(e));
            }
        });
    }

    // 校验服务端id有效、低于seqId且单调，然后按服务端id升序排序
    private static List<ChatMessageModel> checkRemoteMessageList(List<ChatMessageModel> messages, long seqId) {
        // Null or empty input is returned unchanged. Otherwise the reply is rejected with
        // SocketException ERROR_COMMON if the first or last id is -1, or if seqId is positive and
        // either end is not below it. It is also rejected if any later id is -1, or if the ids are
        // not strictly monotonic in the direction the two ends give. A list that passes is sorted
        // ascending in place.
        if (messages == null || messages.isEmpty()) {
            return messages;
        }

        final int size = messages.size();
        long prevSeqId = messages.get(0).getServerId();
        long tailSeqId = messages.get(size - 1).getServerId();
        if (prevSeqId == -1 || tailSeqId == -1) {
            throw SocketException.valueOf(SocketCode.ERROR_COMMON);
        }

        // Checking only the two ends is enough, because the strict monotonic check below puts
        // every middle id between them. For example, seqId 100 with ids 90, 85, 80 passes, while
        // 100, 85, 80 fails here.
        if (seqId > 0 && (prevSeqId >= seqId || tailSeqId >= seqId)) {
            throw SocketException.valueOf(SocketCode.ERROR_COMMON);
        }

        // A single message has no order to check, and it has already passed the -1 and seqId
        // tests.
        if (size == 1) {
            return messages;
        }

        // The direction comes from the ends. With ids 90, 95, 80 the ends say descending, then 95
        // after 90 breaks that order and the reply is rejected. A longer list whose ends are equal
        // can never pass, since neighbours must differ strictly.
        boolean ascending = prevSeqId < tailSeqId;
        // Visits indices 1 to size-1, comparing each with the element before it.
        for (int i = 1, end = size; i < end; i++) {
            long curSeqId = messages.get(i).getServerId();
            if (curSeqId == -1) {
                throw SocketException.valueOf(SocketCode.ERROR_COMMON);
            }
            if (ascending) {
                if (prevSeqId >= curSeqId) {
                    throw SocketException.valueOf(SocketCode.ERROR_COMMON);
                }
            } else {
                if (prevSeqId <= curSeqId) {
                    throw SocketException.valueOf(SocketCode.ERROR_COMMON);
                }
            }
            prevSeqId = curSeqId;
        }

        // The sort works in place, so the caller's list is reordered: a descending reply 90, 85,
        // 80 comes back as 80, 85, 90.
        messages.sort(Comparator.comparingLong(ChatMessageModel::getServerId));
        return messages;
    }

    @Override
    public void addAdvancedMsgListener(final IAdvanceMsgListener listener) {
        // Listeners are kept by AdvancedMsgListenerProvider's singleton, not by this service.
        AdvancedMsgListenerProvider.getInstance().addListener(listener);
    }

    @Override
    public void removeAdvanceMsgListener(final IAdvanceMsgListener listener) {
        AdvancedMsgListenerProvider.getInstance().removeListener(listener);
    }

    @Override
    public void markMessageAsRead(final String msgId, final ICallback callback) {
        // Sends TYPE_MSG_READ with msg_id, and reports only success or failure, on a computation
        // thread.
        ChatSendRxHelper.createWSCallSingle(CommonRequest.newBuilder()
                .setAction(MsgActionType.TYPE_MSG_READ)
                .putExtraArgument("msg_id", msgId)
                .build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new EmptySingleObserver<SocketResponse>() {
                    @Override
                    public void onSuccess(final SocketResponse response) {
                        CallbackUtils.success(callback);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        CallbackUtils.error(callback, ErrorInfoFactory.createMessageErrorInfo(e));
                    }
                });
    }

    @Override
    public void sendBroadcastMessage(final String broadcastId, final ICallback callback) {

    }

    @Override
    public void sendBroadcastMessage(BroadcastCustomContent broadcastCustomContent, ICallback callback) {
        sendCustomBroadcast(broadcastCustomContent, callback);
    }

    @Override
    public String generateMsgId() {
        // Uses the same IDs.uuid generator that ChatMessageModel.Builder uses when no msgId is
        // set.
        return IDs.uuid();
    }

    @Override
    public void clearAllMessage(final ICallback callback) {
        // Sends TYPE_CLEAR_ALL_MSG with msg_type 0 and passes 10 to createWSCallSingle. On failure
        // the callback gets ErrorInfo.common, so unlike the other calls here the throwable is not
        // passed on.
        ChatSendRxHelper.createWSCallSingle(CommonRequest.newBuilder()
                .setAction(MsgActionType.TYPE_CLEAR_ALL_MSG)
                .putExtraArgument("msg_type", 0)
                .build(), 10)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new EmptySingleObserver<SocketResponse>() {
                    @Override
                    public void onSuccess(final SocketResponse o) {
                        CallbackUtils.success(callback);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        CallbackUtils.error(callback, ErrorInfo.common());
                    }
                });
    }

    @Override
    public void getMessageStatus(final List<String> seqIds, final IValueCallback<int[]> callback) {
        // A null or empty id list succeeds at once with an empty array.
        if (seqIds == null || seqIds.size() == 0) {
            CallbackUtils.success(callback, new int[0]);
            return;
        }

        // Joins the ids with commas and then drops the trailing comma, so "7" and "9" give the
        // text 7,9. The list is non-empty by this point, so deleteCharAt always has a character to
        // remove.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < seqIds.size(); i++) {
            sb.append(seqIds.get(i)).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

    }


    /**
     * Goes through ChatSendRxHelper.CallBuilder with a retry count of 3 instead of
     * createWSCallSingle. imid carries the receiver id list, and data carries the whole content
     * serialized by ConvertGson. The reply's data string is extracted, but the callback learns
     * only success or failure; a null data string makes Single.just throw, which ends up in
     * onError.
     */
    private void sendCustomBroadcast(final BroadcastCustomContent msg, final ICallback callback) {
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_MESSAGE_PUSH_SEND)
                        .putExtraArgument("imid", msg.getReceiveIdList())
                        .putExtraArgument("data", ConvertGson.toJson(msg))
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(new Function<SocketResponse, Single<String>>() {
                    @Override
                    public Single<String> apply(final SocketResponse response) throws Exception {
                        return Single.just(response.getData());
                    }
                }).safeSubscribe(new EmptySingleObserver<String>() {
            @Override
            public void onSuccess(final String s) {
                CallbackUtils.success(callback);
            }

            @Override
            public void onError(final Throwable e) {
                CallbackUtils.error(callback, ErrorInfoFactory.createMessageErrorInfo(e));
            }
        });
    }
}
