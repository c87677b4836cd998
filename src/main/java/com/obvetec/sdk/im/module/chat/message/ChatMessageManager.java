/*
 * Keeps the local chat-message database in step with the IM client. An IM listener turns incoming
 * chat messages, read receipts and offline batches into inserts or updates on the repository's
 * transaction scheduler. The results then go to registered listeners on the main thread through
 * MessageListenerProvider. Sending, resending and forwarding are passed to SendMessageManager.
 * Delete, recall, clear and mark-read operations read the DAO, call the server where needed, and
 * then rewrite status flags on the stored rows. The instance is a lazily built singleton, and
 * incoming traffic is only processed between startListener and endListener.
 */
package com.obvetec.sdk.im.module.chat.message;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.im.rx3.Rx3Helper;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.entity.OfflineMessageModel;
import com.obvetec.sdk.im.core.entity.broadcast.BroadcastMessage;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.entity.msg.MentionMessageExtra;
import com.obvetec.sdk.im.core.inter.IAdvanceMsgListener;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.msg.ChatSendRxHelper;
import com.obvetec.sdk.im.core.network.mqtt.MqttConfig;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.database.po.OfflineMessage;
import com.obvetec.sdk.im.database.po.SyncMessagePO;
import com.obvetec.sdk.im.module.chat.message.download.DownloadMessageManager;
import com.obvetec.sdk.im.module.chat.message.list.ChatMessageListManager;
import com.obvetec.sdk.im.module.chat.message.send.SendMessageDTO;
import com.obvetec.sdk.im.module.chat.message.send.SendMessageManager;
import com.obvetec.sdk.im.module.chat.message.upload.UploadMessageManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息管理helper类
 */
public class ChatMessageManager {

    private static final String TAG = "ChatMessageManager";
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ChatMessageManager INSTANCE = null;
    /**
     * Taken from the Application passed to the constructor and handed to the send and download
     * managers whenever they are looked up.
     */
    private final Context appContext;

    /**
     * Holds the ids of messages whose mark-read pipeline is running; isReading and both mark-read
     * methods test only whether the key is present. A key gets the placeholder before
     * subscription, then the real Disposable in onSubscribe. It is removed on success or error.
     */
    private final Map<String, Disposable> readMessageMap = new ConcurrentHashMap<>();
    /**
     * Placeholder put into readMessageMap synchronously, so a second mark-read call for the same
     * id sees the key before the asynchronous chain has subscribed. Its dispose only sets a flag
     * and stops no work.
     */
    private final Disposable DEFAULT_DISPOSABLE = new Disposable() {

        private boolean isDispose = false;

        @Override
        public void dispose() {
            isDispose = true;
        }

        @Override
        public boolean isDisposed() {
            return isDispose;
        }

    };

    /*IM sdk回调*/
    private final IAdvanceMsgListener advanceMsgListener = new IAdvanceMsgListener() {

        // Broadcast and custom broadcast messages are passed straight to the listeners, without
        // touching the database.
        @Override
        public void onReceiveBroadcastMessage(BroadcastMessage message) {
            // 广播消息监听回调
            MessageListenerProvider.getInstance().notifyReceiveBroadcastMessage(message);
        }

        @Override
        public void onReceiveCustomerBroadcastMessage(BroadcastCustomContent message) {
            // 自定义广播消息监听回调
            MessageListenerProvider.getInstance().notifyReceiveCustomerBroadcastMessage(message);
        }

        // Each message is stored or merged by insertNewMessage, and the result's action picks the
        // notification. UPDATE becomes notifyMessageChanged. INSERT of a row whose status is
        // already recall also becomes a change. Any other INSERT is announced as a new message.
        // ACTION_NONE, which covers a deleted or recalled local copy or a sent message with
        // nothing new, notifies nobody.
        @Override
        public void onReceiveChatMessage(ChatMessageModel message) {
            // 接收到新消息回调
            // 新消息入库直接保存，然后通知UI更新解耦
            final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
            // The database work runs on the repository's transaction scheduler, and the result is
            // observed on the main thread before listeners are called.
            Single.fromCallable(() -> insertNewMessage(repository, message))
                    .subscribeOn(repository.transactionScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<HandleChatMessageResult>() {
                        @Override
                        public void onSuccess(@NonNull HandleChatMessageResult handleChatMessageResult) {
                            if (handleChatMessageResult.action == HandleChatMessageResult.ACTION_UPDATE) {
                                //通知最新消息更新
                                MessageListenerProvider.getInstance().notifyMessageChanged(handleChatMessageResult.chatMessagePO);
                            } else if (handleChatMessageResult.action == HandleChatMessageResult.ACTION_INSERT) {
                                if (handleChatMessageResult.chatMessagePO.getStatus().isRecall()) {
                                    MessageListenerProvider.getInstance().notifyMessageChanged(handleChatMessageResult.chatMessagePO);
                                } else {
                                    //单聊/群聊接收到新消息
                                    MessageListenerProvider.getInstance().notifyReceiveNewMessage(handleChatMessageResult.chatMessagePO);
                                }
                            }
                        }
                    });
        }

        // The receipt's sequenceId is used as the message id for the lookup. A freshly built
        // ChatMessageV2PO whose id is never set means "nothing changed", and the subscriber only
        // notifies when getMsgId() is non-null.
        @Override
        public void onReceiveReadReceipt(String sequenceId) {
            // 单聊接收到已读回执
            final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
            Single.fromCallable(() -> {
                        final ChatMessageV2Dao chatMessageV2Dao = repository.getDataBase().chatMessageV2Dao();
                        final ChatMessageV2PO oneMessage = chatMessageV2Dao.getOneMessage(sequenceId);
                        // An unknown id, an already-read row, or a message not sent by this user
                        // all end here without a write.
                        if (oneMessage == null) {
                            // 本地查询不到,无需处理
                            return new ChatMessageV2PO();
                        }

                        if (oneMessage.getStatus().isRead()) {
                            // 已标记为已读, 无需更新
                            return new ChatMessageV2PO();
                        }
                        // Only this user's own messages take the read flag from a receipt; the
                        // updatedAt stamp is refreshed together with the flag.
                        if (oneMessage.isSelf()) {
                            // 标记已读
                            oneMessage.getStatus().updateFlag(MessageStatus.FLAG_READ);
                            oneMessage.setUpdatedAt(DBUtils.getCurrentTime());
                            chatMessageV2Dao.updateChatMessage(oneMessage);
                            return oneMessage;
                        } else {
                            return new ChatMessageV2PO();
                        }
                    }).subscribeOn(repository.transactionScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                        @Override
                        public void onSuccess(@io.reactivex.rxjava3.annotations.NonNull ChatMessageV2PO chatMessagePO) {
                            // This filters out the blank objects returned by the early exits
                            // above, so only a row that was actually updated reaches the UI.
                            if (chatMessagePO.getMsgId() != null) {
                                // 更新UI
                                MessageListenerProvider.getInstance().notifyMessageChanged(chatMessagePO);
                            }
                        }
                    });
        }

        // For an empty list nothing is stored: on an io thread, startReceive is called when
        // isFinish is set, and listeners get an empty list. For a non-empty list, every chat's
        // batch is stored in one callable on the transaction scheduler. Then two notifications
        // follow: an io task repeats the startReceive and empty-list step, and the main thread
        // sends the stored summaries. These two notifications have no fixed order between them.
        @Override
        public void onOfflineMessage(List<OfflineMessageModel> offlineMessageList, boolean isStartOfflineMessage, boolean isFinish) {
            // 离线消息数据
            InternalLog.sDebug("onOfflineMessage == ");
            if (offlineMessageList.isEmpty()) {
                Single.fromCallable(()->{
                    // startReceive is only triggered by the batch flagged isFinish, and it runs
                    // before the listeners hear about that batch.
                    if (isFinish) {
                        // 离线消息拉取完成, 启动接收
                        IMSdkManager.getInstance().startReceive();
                    }
                    MessageListenerProvider.getInstance().notifyOfflineMessage(new ArrayList<>(), isStartOfflineMessage, isFinish);
                    return "";
                }).subscribeOn(Schedulers.io()).subscribe();
                return;
            }

            final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
            // All the chats in this delivery are processed inside a single callable on the
            // transaction scheduler, so the whole batch is written before any listener runs.
            Single.fromCallable(() -> {
                        List<OfflineMessage> result = new ArrayList<>();
                        // 离线数据批量插入, 然后通知UI更新解耦
                        for (OfflineMessageModel offlineMessageModel : offlineMessageList) {
                            // Each OfflineMessageModel holds one chat's messages; a null summary
                            // is simply left out of the list given to listeners.
                            OfflineMessage offlineMessage = insertOrUpdateOfflineMessage(repository, offlineMessageModel);
                            if (offlineMessage != null) {
                                result.add(offlineMessage);
                            }
                        }
                        return result;
                    }).subscribeOn(repository.transactionScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<List<OfflineMessage>>() {
                        @Override
                        public void onSuccess(@NonNull List<OfflineMessage> offlineMessages) {
                            // The same startReceive and empty-notification step as the empty-list
                            // branch, queued on an io thread after the database work has finished.
                            Single.fromCallable(()->{
                                        if (isFinish) {
                                            // 离线消息拉取完成, 启动接收
                                            IMSdkManager.getInstance().startReceive();
                                        }
                                        MessageListenerProvider.getInstance().notifyOfflineMessage(new ArrayList<>(), isStartOfflineMessage, isFinish);
                                        return "";
                                    }).subscribeOn(Schedulers.io())
                                    .subscribe();
                            // Runs on the main thread right away, carrying the per-chat summaries
                            // with counts, mention state and ids to invalidate.
                            MessageListenerProvider.getInstance().notifyOfflineMessage(offlineMessages, isStartOfflineMessage, isFinish);
                        }
                    });
        }
    };


    /**
     * Package-private; the shared instance is created by getInstance from IMSdkManager.getApp().
     */
    ChatMessageManager(Application application) {
        this.appContext = application.getApplicationContext();
    }

    /**
     * Double-checked locking: the class lock is taken only while INSTANCE is still null, and the
     * second check stops two racing threads from each building an instance.
     */
    public static ChatMessageManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ChatMessageManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChatMessageManager(IMSdkManager.getApp());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 是否允许多选
     * @param chatMessagePO
     * @return
     */
    public static boolean isAllowSelect(ChatMessageV2PO chatMessagePO) {
        // A null message cannot be selected; otherwise only messages whose status reports
        // send-complete can be multi-selected.
        if (chatMessagePO == null) {
            return false;
        }
        return chatMessagePO.getStatus().isSendComplete();
    }

    /**
     * 初始化消息
     */
    public void initMessage() {
        // 取消所有发送任务
        SendMessageManager.getInstance(appContext).cancelAll();
        // 重置上传、发送状态
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        // Sends are cancelled first, then the reset of upload and send statuses is queued on the
        // transaction executor. The reset therefore runs after this manager has stopped its send
        // tasks, and it runs on the same executor as the other message writes.
        repository.transactionExecutor().execute(() -> {
            final ChatMessageV2Dao chatMessageV2Dao = repository.getDataBase().chatMessageV2Dao();
            // If the DAO is missing the reset is skipped silently, with no error raised.
            if (chatMessageV2Dao == null) {
                return;
            }
            chatMessageV2Dao.resetUploadStatus();
            chatMessageV2Dao.resetSendStatus();
        });
    }

    /**
     * 启动消息监听
     */
    public void startListener() {
        // The same advanceMsgListener instance is registered here and removed in endListener, so
        // the pair must be used together to stop receiving.
        RealIMClient.getMessageManager().addAdvancedMsgListener(advanceMsgListener);
    }

    /**
     * 关闭消息监听
     */
    public void endListener() {
        RealIMClient.getMessageManager().removeAdvanceMsgListener(advanceMsgListener);
    }

    /**
     * 添加OnMessageListener接口
     * @param messageListener
     */
    public void addOnMessageListener(@NonNull OnMessageListener messageListener) {
        // Listeners are kept by MessageListenerProvider, which is the target of every notify call
        // in this class.
        MessageListenerProvider.getInstance().addOnMessageListener(messageListener);
    }

    /**
     * 移除消息监听
     * @param messageListener
     */
    public void removeOnMessageListener(@NonNull OnMessageListener messageListener) {
        MessageListenerProvider.getInstance().removeOnMessageListener(messageListener);
    }

    /**
     * 关闭消息任务
     */
    public void releaseMessageTask() {
        // 结束实例中所有任务
        // 1.结束消息发送任务
        SendMessageManager.getInstance(appContext).cancelAll();
        // 2.结束消息下载任务
        DownloadMessageManager.getInstance(appContext).cancelAll();
        // 3.结束消息上传任务
        UploadMessageManager.getInstance().cancelAll();
    }

    /**
     * 重发消息
     *
     * @param messageId
     */
    public void resendMessage(@NonNull String messageId) {
        // Resending, sending, forwarding and combined forwarding are passed unchanged to the
        // SendMessageManager bound to the application context.
        SendMessageManager.getInstance(appContext).resendMessage(messageId);
    }

    /**
     * 发消息
     * @param message
     */
    public void sendMessage(@NonNull SendMessageDTO message) {
        SendMessageManager.getInstance(appContext).sendMessage(message);
    }

    /**
     * 转发消息
     * @param chatId
     * @param chatType
     * @param forwardMsgIdList
     */
    public void forwardMessage(@NonNull String chatId, int chatType, @NonNull List<String> forwardMsgIdList) {
        SendMessageManager.getInstance(appContext).forwardMessage(chatId, chatType, forwardMsgIdList);
    }

    /**
     * 合并转发消息
     * @param chatId
     * @param chatType
     * @param sourceChatType
     * @param sourceName
     * @param forwardMsgIdList
     */
    public void sendCombineMessage(@NonNull String chatId, int chatType, int sourceChatType, String sourceName, @NonNull List<String> forwardMsgIdList) {
        SendMessageManager.getInstance(appContext).sendCombineMessage(chatId, chatType, sourceChatType, sourceName, forwardMsgIdList);
    }

    /**
     * 清空聊天记录
     * @param chatType
     * @param chatId
     */
    public void clearHistoryMessage(int chatType, @NonNull String chatId) {
        // Looks up the most recent complete message in the chat. If there is one, the server clear
        // is requested first; with none, the server call is skipped. Then, on the transaction
        // scheduler, file rows, messages and sync records for the chat are deleted. A failed
        // server call ends the chain before the local deletion. Nothing is returned to the caller
        // and no listener is notified.
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        Single.fromCallable(() -> {
                    ChatMessageV2PO recentlyCompleteMessage = repository.getDataBase().chatMessageV2Dao().getRecentlyCompleteMessage(chatType, chatId);
                    if (recentlyCompleteMessage == null) {
                        return "";
                    }
                    // An empty string is the signal that no complete message exists, which the
                    // next step tests with TextUtils.isEmpty.
                    return "" + recentlyCompleteMessage.getMsgId();
                }).flatMap(messageId -> {
                    ChatMessageV2Dao chatMessageV2Dao = repository.getDataBase().chatMessageV2Dao();
                    // 有已发送的消息时先通知服务端清空
                    return (TextUtils.isEmpty(messageId) ? Single.just("") :
                            Single.<String>create(emitter -> RealIMClient.getMessageManager().clearHistoryMessage(chatType, chatId, Rx3Helper.callback(emitter))).subscribeOn(Schedulers.io())
                    ).flatMap(s -> Single.fromCallable(() -> {
                        // 清空本地聊天记录
                        repository.getDataBase().fileDao().deleteFileInMessageByChat(chatType, chatId);
                        // File rows for the chat's messages are removed before the messages, and
                        // the sync records are removed last, so the chat loses all stored paging
                        // state too.
                        chatMessageV2Dao.deleteMessage(chatType, chatId);
                        repository.getDataBase().syncMessageDao().deleteByChat(chatType, chatId);
                        return "";
                    }).subscribeOn(repository.transactionScheduler()));
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<>());
    }


    /**
     * 标记消息已读
     * 只标记本地 避免刷新列表
     *
     * @param messageId
     */
    public void markMessageReadLocal(@NonNull final String messageId) {
        // A call for an id already in readMessageMap returns at once, so repeated UI triggers
        // cause one database write at most.
        if (readMessageMap.containsKey(messageId)) {
            // 执行中无需执行
            return;
        }
        // Inserted synchronously before the chain starts, which closes the window before
        // onSubscribe stores the real Disposable.
        readMessageMap.put(messageId, DEFAULT_DISPOSABLE);
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        // 标记已读
        Single.fromCallable(() -> MessageHelper.requireNonMessage(repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId)))
                .flatMap(chatMessagePO -> {
                    // Only another user's message that is not LOCAL or RECALL type and has a
                    // positive seqId gets the read flag. Every other case, including one already
                    // read, returns the row unchanged. Listeners are still notified in all of
                    // those cases.
                    if (chatMessagePO.getStatus().isRead()) {
                        // 已读状态
                        return Single.just(chatMessagePO);
                    }
                    boolean isSelfMessage = chatMessagePO.isSelf();
                    int msgType = chatMessagePO.getMsgType();
                    if (!isSelfMessage) {
                        if (msgType != ChatMessageType.LOCAL && msgType != ChatMessageType.RECALL) {
                            long seqId = chatMessagePO.getSeqId();
                            if (seqId > 0) {
                                // 只标记本地
                                return Single.fromCallable(() -> {
                                            // The row is read again inside the transaction
                                            // scheduler so that the flag is written onto the
                                            // latest stored state. The server is not told in this
                                            // variant.
                                            ChatMessageV2PO oneMessage = MessageHelper.requireNonMessage(repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId));
                                            oneMessage.getStatus().updateFlag(MessageStatus.FLAG_READ);
                                            oneMessage.setUpdatedAt(DBUtils.getCurrentTime());
                                            repository.getDataBase().chatMessageV2Dao().updateChatMessage(oneMessage);
                                            return oneMessage;
                                        }).subscribeOn(repository.transactionScheduler());
                            }
                        }
                    }
                    // 无需更新已读
                    return Single.just(chatMessagePO);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Replaces the placeholder with the subscription's own Disposable, keeping
                        // the key present until a terminal event.
                        readMessageMap.put(messageId, d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Removing the key on both error and success lets a later call for the
                        // same id run again.
                        readMessageMap.remove(messageId);
                    }

                    @Override
                    public void onSuccess(@NonNull ChatMessageV2PO chatMessagePO) {
                        readMessageMap.remove(messageId);
                        // 更新UI
                        MessageListenerProvider.getInstance().notifyMessageChanged(chatMessagePO);
                    }

                });

    }

    /**
     * 标记消息已读
     *
     * @param messageId
     */
    public void markMessageRead(@NonNull final String messageId) {
        // Same guard and eligibility rules as markMessageReadLocal, but the server is asked first
        // through markMessageAsRead.
        if (readMessageMap.containsKey(messageId)) {
            // 执行中无需执行
            return;
        }
        readMessageMap.put(messageId, DEFAULT_DISPOSABLE);
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        // 标记已读
        Single.fromCallable(() -> MessageHelper.requireNonMessage(repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId)))
                .flatMap(chatMessagePO -> {
                    if (chatMessagePO.getStatus().isRead()) {
                        // 已读状态
                        return Single.just(chatMessagePO);
                    }
                    boolean isSelfMessage = chatMessagePO.isSelf();
                    int msgType = chatMessagePO.getMsgType();
                    if (!isSelfMessage) {
                        if (msgType != ChatMessageType.LOCAL && msgType != ChatMessageType.RECALL) {
                            long seqId = chatMessagePO.getSeqId();
                            // The local read flag is written only after the server callback
                            // succeeds. If the server fails, the chain errors, the key is removed,
                            // and the row stays unread.
                            if (seqId > 0) {
                                // 标记已读
                                return Single.<String>create(emitter -> RealIMClient.getMessageManager().markMessageAsRead(chatMessagePO.getMsgId(), Rx3Helper.callback(emitter)))
                                        .flatMap(s2 -> Single.fromCallable(() -> {
                                            ChatMessageV2PO oneMessage = MessageHelper.requireNonMessage(repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId));
                                            oneMessage.getStatus().updateFlag(MessageStatus.FLAG_READ);
                                            oneMessage.setUpdatedAt(DBUtils.getCurrentTime());
                                            repository.getDataBase().chatMessageV2Dao().updateChatMessage(oneMessage);
                                            return oneMessage;
                                        }).subscribeOn(repository.transactionScheduler()));
                            }
                        }
                    }
                    // 无需更新已读
                    return Single.just(chatMessagePO);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        readMessageMap.put(messageId, d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        readMessageMap.remove(messageId);
                    }

                    @Override
                    public void onSuccess(@NonNull ChatMessageV2PO chatMessagePO) {
                        readMessageMap.remove(messageId);
                        // 更新UI
                        MessageListenerProvider.getInstance().notifyMessageChanged(chatMessagePO);
                    }

                });

    }

    /**
     * 消息删除
     * 单删消息
     *
     * @param messageId
     */
    public Single<ChatMessageV2PO> deleteMessage(@NonNull String messageId) {
        // Any pending send of the message is cancelled before the soft delete in _deleteMessage
        // runs on the transaction scheduler. Results arrive on the main thread.
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        //暂停任务
        SendMessageManager.getInstance(appContext).cancel(messageId);
        return Single.fromCallable(() -> _deleteMessage(repository, messageId))
                .subscribeOn(repository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 消息删除
     * 批量删除消息
     *
     * @param messageIds
     */
    public Single<List<ChatMessageV2PO>> deleteMessage(List<String> messageIds) {
        // A null or empty id list returns an empty list without touching the database.
        if (messageIds == null || messageIds.size() == 0) {
            return Single.just(new ArrayList<>());
        }
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        // Every id is soft-deleted in one callable, and the result list keeps the input order,
        // with a synthetic deleted object for each id not found.
        return Single.fromCallable(() -> {
            List<ChatMessageV2PO> result = new ArrayList<>();
            for (String messageId : messageIds) {
                result.add(_deleteMessage(repository, messageId));
            }
            return result;
        }).subscribeOn(repository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 硬删除消息
     *
     * @param messageId
     */
    public Single<ChatMessageV2PO> hardDeleteMessage(@NonNull String messageId) {
        //暂停任务, 硬删除消息
        SendMessageManager.getInstance(appContext).cancel(messageId);
        // Unlike deleteMessage, this removes the message row and its file rows outright. The
        // returned object still carries FLAG_DELETE, so callers can handle both kinds of delete
        // the same way.
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
            ChatMessageV2PO chatMessagePO = repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId);
            // A missing row gives a new object with only the id and the delete flag set, so the
            // caller still gets a deleted marker.
            if (chatMessagePO == null) {
                chatMessagePO = new ChatMessageV2PO();
                chatMessagePO.setMsgId(messageId);
                MessageStatus messageStatus = new MessageStatus();
                messageStatus.updateFlag(MessageStatus.FLAG_DELETE);
                chatMessagePO.setStatus(messageStatus);
                return chatMessagePO;
            }
            repository.getDataBase().chatMessageV2Dao().deleteMessage(messageId);
            repository.getDataBase().fileDao().deleteByMsg(messageId);
            // 标记已删除
            chatMessagePO.getStatus().updateFlag(MessageStatus.FLAG_DELETE);
            return chatMessagePO;
        }).subscribeOn(repository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Soft delete: the row stays stored with FLAG_DELETE and only its file rows are removed.
     * Because the row stays, insertNewMessage later ignores a redelivered copy of it instead of
     * inserting it again.
     */
    private ChatMessageV2PO _deleteMessage(QIMUserRepository repository, String messageId) {
        final ChatMessageV2PO oneMessage = repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId);
        // Shared fallback for an id not found: a new object holding the id and a status with only
        // the delete flag.
        if (oneMessage == null) {
            ChatMessageV2PO chatMessagePO = new ChatMessageV2PO();
            chatMessagePO.setMsgId(messageId);
            MessageStatus messageStatus = new MessageStatus();
            messageStatus.updateFlag(MessageStatus.FLAG_DELETE);
            chatMessagePO.setStatus(messageStatus);
            return chatMessagePO;
        }
        // 标记已删除
        oneMessage.getStatus().updateFlag(MessageStatus.FLAG_DELETE);
        repository.getDataBase().chatMessageV2Dao().updateChatMessage(oneMessage);
        // 删除文件详情
        repository.getDataBase().fileDao().deleteByMsg(messageId);
        return oneMessage;
    }

    /**
     * 清空所有聊天记录
     * 此方法会同步到其它端
     */
    public Single<String> clearAllHistoryMsg() {
        // The server clear runs first, and local data is wiped only after its callback succeeds:
        // all file rows, then all messages. Sync records are not touched here. There is no
        // observeOn, so the subscriber is called on the transaction scheduler.
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.<String>create(emitter -> RealIMClient.getMessageManager().clearAllMessage(Rx3Helper.callback(emitter)))
                .flatMap(s -> Single.fromCallable(() -> {
                    //清空文件详情
                    repository.getDataBase().fileDao().deleteAll();
                    //清空本地数据库
                    repository.getDataBase().chatMessageV2Dao().deleteAllMessage();
                    return "";
                }).subscribeOn(repository.transactionScheduler()));
    }

    /**
     * 消息撤回
     *
     * @param messageId
     */
    public Single<ChatMessageV2PO> recallMessage(@NonNull String messageId) {
        // Any pending send is cancelled before the recall. If the row is missing, a synthetic
        // object with the delete flag stands in for it.
        SendMessageManager.getInstance(appContext).cancel(messageId);
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
            ChatMessageV2PO chatMessagePO = repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId);
            if (chatMessagePO == null) {
                chatMessagePO = new ChatMessageV2PO();
                chatMessagePO.setMsgId(messageId);
                MessageStatus messageStatus = new MessageStatus();
                messageStatus.updateFlag(MessageStatus.FLAG_DELETE);
                chatMessagePO.setStatus(messageStatus);
            }
            return chatMessagePO;
        }).flatMap(chatMessagePO -> {
            int messageType = chatMessagePO.getMsgType();
            // Messages not yet send-complete, or already of RECALL type, are returned unchanged
            // with no server call and no local change.
            if (!chatMessagePO.getStatus().isSendComplete()
                    || messageType == ChatMessageType.RECALL) {
                // 未发送完成或类型为6的消息不向服务端撤回
                return Single.just(chatMessagePO);
            }
            // After the server confirms the recall, the row is read again and given the recall
            // flag and RECALL type, its file rows are deleted, the attached file is cleared, and
            // it is saved.
            return Single.<String>create(emitter -> RealIMClient.getMessageManager().recallMessage(chatMessagePO.getMsgId(), chatMessagePO.getChatType(), Rx3Helper.callback(emitter)))
                    // 本地标记
                    .flatMap(s2 -> Single.fromCallable(() -> {
                        final ChatMessageV2Dao chatMessageV2Dao = repository.getDataBase().chatMessageV2Dao();
                        ChatMessageV2PO oneMessage = chatMessageV2Dao.getOneMessage(messageId);
                        oneMessage = MessageHelper.requireNonMessage(oneMessage);
                        int originalMsgType = oneMessage.getMsgType();

                        // 标记已撤回
                        oneMessage.getStatus().updateFlag(MessageStatus.FLAG_RECALL);
                        oneMessage.setMsgType(ChatMessageType.RECALL);
                        // 删除文件
                        repository.getDataBase().fileDao().deleteByMsg(messageId);
                        oneMessage.setUpdatedAt(DBUtils.getCurrentTime());
                        oneMessage.setFilePO(null);
                        chatMessageV2Dao.updateChatMessage(oneMessage);
                        // The stored row keeps RECALL as its type, but the object returned to the
                        // caller gets its original type back alongside the recall flag.
                        oneMessage.setMsgType(originalMsgType);
                        return MessageHelper.requireNonMessage(oneMessage);
                    }).subscribeOn(repository.transactionScheduler()));
        }).subscribeOn(repository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取最近一条聊天记录
     *
     * @param chatType
     * @param chatId
     */
    public Single<ChatMessageV2PO> getRecentlyMessage(int chatType, @NonNull String chatId) {
        // When the chat has no messages, a placeholder is returned with an empty msgId, the given
        // chat type and id, and a blank status, so the result is never null. The result is emitted
        // on the transaction scheduler.
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
            ChatMessageV2PO recentlyMessage = repository.getDataBase().chatMessageV2Dao().getRecentlyMessage(chatType, chatId);
            if (recentlyMessage == null) {
                recentlyMessage = new ChatMessageV2PO();
                recentlyMessage.setMsgId("");
                recentlyMessage.setChatType(chatType);
                recentlyMessage.setChatId(chatId);
                recentlyMessage.setStatus(new MessageStatus());
            }
            return recentlyMessage;
        }).subscribeOn(repository.transactionScheduler());
    }

    /**
     * 标记消息播放
     *
     * @param messageId
     */
    public Single<ChatMessageV2PO> markPlayed(String messageId) {
        // An empty or null id fails at once with a RuntimeException instead of reaching the DAO.
        if (TextUtils.isEmpty(messageId)) {
            return Single.error(new RuntimeException());
        }
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
            // The DAO marks the row played with the current time, and the row is then read again
            // so the caller sees the stored result.
            repository.getDataBase().chatMessageV2Dao().markPlayed(messageId, DBUtils.getCurrentTime());
            return repository.getDataBase().chatMessageV2Dao().getOneMessage(messageId);
        }).subscribeOn(repository.transactionScheduler());
    }

    /**
     * 判断消息是否在读
     * @param messageId
     * @return
     */
    public boolean isReading(String messageId) {
        // True while a mark-read pipeline for this id is in flight, whether or not subscription
        // has happened yet.
        return readMessageMap.containsKey(messageId);
    }

    /**
     * 请求离线消息数据
     */
    public void requestOfflineMsgList() {
        // Sends an offline-session-sync request to the bind topic with a retry count of 3. Success
        // is only logged; the offline data itself comes back through onOfflineMessage.
        new ChatSendRxHelper.CallBuilder()
                .setRetryCount(3)
                // 请求实体
                .build(CommonRequest.newBuilder()
                        // 请求类型
                        .setAction(MsgActionType.TYPE_OFFLINE_SESSION_SYNC)
                        // 发送指定 Topic
                        .setSendTopic(MqttConfig.getBindTopic()).build())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<SocketResponse>() {
                    @Override
                    public void onSuccess(@NonNull SocketResponse jsonObject) {
                        LogUtils.d(TAG, "requestOfflineMsgList == success!");
                    }

                });

    }

    /**
     * 数据入库
     * @param repository
     * @param message
     * @return
     */
    private HandleChatMessageResult insertNewMessage(QIMUserRepository repository, ChatMessageModel message) {
        // The incoming message is merged with any stored row of the same msgId, and the result
        // tells callers what happened. A new id is inserted (INSERT). A recall notice replaces the
        // stored row (UPDATE). A sent message that gains arrival, a read state or a seqId is
        // updated (UPDATE). Anything else writes nothing (NONE).
        ChatMessageV2Dao chatMessageV2Dao = repository.getDataBase().chatMessageV2Dao();

        ChatMessageV2PO chatMessagePO = chatMessageV2Dao.getOneMessage(message.getMsgId());

        HandleChatMessageResult handleChatMessageResult = new HandleChatMessageResult();
        // The server id is copied for every message, even one that causes no write, so offline
        // processing can still widen its seq range from it.
        handleChatMessageResult.seqId = message.getServerId();
        if (chatMessagePO != null) {
            MessageStatus messageStatus = chatMessagePO.getStatus();
            // A locally deleted or recalled copy wins over the incoming one: the result stays
            // ACTION_NONE with no message attached.
            if (messageStatus.isDelete()) {
                // 已删除 ignore
                return handleChatMessageResult;
            } else if (messageStatus.isRecall()) {
                // 已撤回消息
                return handleChatMessageResult;
            }

            ChatMessageV2PO newChatMessagePO = MessageHelper.sdkMessageToModel(message);
            int messageType = newChatMessagePO.getMsgType();
            // A recall notice deletes the stored row and its files, then inserts the converted
            // recall message carrying the original createdAt. The returned object is the old row
            // with the recall flag, the notice's time and a fresh updatedAt.
            if (messageType == ChatMessageType.RECALL) {
                // 撤回通知
                chatMessageV2Dao.deleteMessage(message.getMsgId());
                // 删除文件消息
                repository.getDataBase().fileDao().deleteByMsg(message.getMsgId());
                // 避免覆盖当前时间为撤回时间
                newChatMessagePO.setCreatedAt(chatMessagePO.getCreatedAt());
                chatMessageV2Dao.insertChatMessage(newChatMessagePO);
                handleChatMessageResult.action = HandleChatMessageResult.ACTION_UPDATE;
                chatMessagePO.getStatus().updateFlag(MessageStatus.FLAG_RECALL);
                chatMessagePO.setTime(newChatMessagePO.getTime());
                chatMessagePO.setUpdatedAt(DBUtils.getCurrentTime());
                handleChatMessageResult.chatMessagePO = chatMessagePO;
                return handleChatMessageResult;
            }

            // 更新已发送的消息
            if (messageStatus.isSendComplete()) {
                // 更新数据库
                byte updateFlag = 0;
                // Any of three changes sets updateFlag to 1. Example: stored arrived, unread,
                // seqId 0; incoming read with server id 42 gives the read flag and seqId 42,
                // followed by one update.
                if (!messageStatus.isArrive()) {
                    updateFlag |= 1;
                    messageStatus.updateFlag(MessageStatus.FLAG_ARRIVE);
                }

                if (!messageStatus.isRead() && newChatMessagePO.getStatus().isRead()) {
                    updateFlag |= 1;
                    messageStatus.updateFlag(MessageStatus.FLAG_READ);
                }

                if (chatMessagePO.getSeqId() != message.getServerId()) {
                    updateFlag |= 1;
                    chatMessagePO.setSeqId(message.getServerId());
                }

                // The row is written and reported only when at least one field changed; otherwise
                // the result stays ACTION_NONE with no message attached.
                if (updateFlag == 1) {
                    chatMessagePO.setUpdatedAt(newChatMessagePO.getUpdatedAt());
                    // 更新数据库
                    chatMessageV2Dao.updateChatMessage(chatMessagePO);
                    handleChatMessageResult.action = HandleChatMessageResult.ACTION_UPDATE;
                    handleChatMessageResult.chatMessagePO = chatMessagePO;
                }
            }

            // A stored message that is not yet send-complete is left as it is, whatever the
            // incoming copy holds.
            return handleChatMessageResult;
        }
        // 直接入库
        chatMessageV2Dao.insertChatMessage(MessageHelper.sdkMessageToModel(message));
        handleChatMessageResult.action = HandleChatMessageResult.ACTION_INSERT;
        handleChatMessageResult.chatMessagePO = chatMessageV2Dao.getOneMessage(message.getMsgId());
        return handleChatMessageResult;
    }

    /**
     * 离线数据入库、更新
     *
     * @param repository
     * @param offlineMessage
     */
    private OfflineMessage insertOrUpdateOfflineMessage(QIMUserRepository repository, OfflineMessageModel offlineMessage) {
        List<ChatMessageModel> chatMessageList = offlineMessage.getMessageList();
        // With no messages, the summary carries only the server's count and the chat identity, and
        // no seq range is saved.
        if (chatMessageList == null || chatMessageList.isEmpty()) {
            OfflineMessage result = new OfflineMessage();
            result.setCount(offlineMessage.getCount());
            result.setChatId(offlineMessage.getChatId());
            result.setChatType(offlineMessage.getChatType());
            return result;
        }
        // Starting at MAX_VALUE and 0 lets any positive seqId narrow the range. Example: seqIds
        // 12, 0, 15 give min 12 and max 15, because 0 is skipped.
        long minSeqId = Long.MAX_VALUE;
        long maxSeqId = 0L;
        boolean mention = false;
        List<String> invalidateMsgIds = new ArrayList<>();
        int count = offlineMessage.getCount();
        int chatType = offlineMessage.getChatType();

        for (ChatMessageModel chatMessageModel : chatMessageList) {
            HandleChatMessageResult handleChatMessageResult = insertNewMessage(repository, chatMessageModel);
            if (handleChatMessageResult.chatMessagePO != null) {
                // Ids whose resulting row has the delete or recall flag are collected so listeners
                // can drop those messages from their views.
                if (handleChatMessageResult.chatMessagePO.getStatus().isDelete()
                        || handleChatMessageResult.chatMessagePO.getStatus().isRecall()) {
                    invalidateMsgIds.add(chatMessageModel.getMsgId());
                }
                // Mention is decided by the first MENTION message inserted for this same chat;
                // once it is true, later messages are not checked.
                if (!mention) {
                    if (handleChatMessageResult.action == HandleChatMessageResult.ACTION_INSERT &&
                            handleChatMessageResult.chatMessagePO.getMsgType() == ChatMessageType.MENTION
                            && handleChatMessageResult.chatMessagePO.getChatType() == chatType &&
                            TextUtils.equals(handleChatMessageResult.chatMessagePO.getChatId(), offlineMessage.getChatId())) {
                        mention = ((MentionMessageExtra) handleChatMessageResult.chatMessagePO.getExtra()).isMention();
                    }
                }
            }
            // Each message that was not newly inserted lowers the unread count, never below zero.
            // Example: a count of 5 with one of three messages already stored gives 4.
            if (handleChatMessageResult.action != HandleChatMessageResult.ACTION_INSERT) {
                // 未成功入库的数据: 未读消息-1
                if (count > 0) {
                    count--;
                }
            }
            if (handleChatMessageResult.seqId > 0) {
                if (handleChatMessageResult.seqId < minSeqId) {
                    minSeqId = handleChatMessageResult.seqId;
                }
                if (handleChatMessageResult.seqId > maxSeqId) {
                    maxSeqId = handleChatMessageResult.seqId;
                }
            }
        }

        // Read after all the inserts, so the summary's latest message includes this batch.
        ChatMessageV2PO recentlyMessage = repository.getDataBase().chatMessageV2Dao().getRecentlyMessage(chatType, offlineMessage.getChatId());
        OfflineMessage result = new OfflineMessage();
        result.setCount(count);
        result.setChatId(offlineMessage.getChatId());
        result.setChatType(chatType);
        result.setRecentlyMessage(recentlyMessage);
        result.setMention(mention);
        result.setInvalidateMsgIds(invalidateMsgIds);

        // The sync section is widened only when at least one positive seqId was seen. It is
        // fetched through ChatMessageListManager, given the new range, and saved.
        if (maxSeqId > 0 && minSeqId != Long.MAX_VALUE) {
            // 保存最新分页
            SyncMessagePO latestSyncMessagePO = ChatMessageListManager.syncMessagePO(repository, chatType, offlineMessage.getChatId());
            latestSyncMessagePO.getSyncSection().updateRange(minSeqId, maxSeqId);
            repository.getDataBase().syncMessageDao().insertOrUpdateSyncMessage(latestSyncMessagePO);
        }

        return result;
    }

    /**
     * 判断是否支持收藏
     * @param messageType
     * @return
     */
    public static boolean nonsupportFavorite(int messageType) {
        // Returns true when favouriting is not allowed; only text, picture, sound, video, file and
        // mention messages can be favourited.
        return messageType != ChatMessageType.TEXT &&
                messageType != ChatMessageType.PICTURE &&
                messageType != ChatMessageType.SOUND &&
                messageType != ChatMessageType.VIDEO &&
                messageType != ChatMessageType.FILE &&
                messageType != ChatMessageType.MENTION;
    }

    /**
     * 判断是否支持转发
     * @param messageType
     * @return
     */
    public static boolean nonsupportForward(int messageType) {
        // Returns true when forwarding is not allowed. Nine types can be forwarded; unlike
        // favourites, these include contact cards, stickers, locations and combined messages but
        // not sound.
        return messageType != ChatMessageType.TEXT &&
                messageType != ChatMessageType.MENTION &&
                messageType != ChatMessageType.PICTURE &&
                messageType != ChatMessageType.VIDEO &&
                messageType != ChatMessageType.FILE &&
                messageType != ChatMessageType.CONTACT_CARD &&
                messageType != ChatMessageType.STICKER &&
                messageType != ChatMessageType.LOCATION &&
                messageType != ChatMessageType.COMBINE;
    }

    /**
     * Result of insertNewMessage. action stays ACTION_NONE when nothing was written, and
     * chatMessagePO is set only with UPDATE or INSERT. seqId starts at -1 but is always
     * overwritten with the incoming server id.
     */
    public static class HandleChatMessageResult {
        public static int ACTION_NONE = 0;
        public static int ACTION_UPDATE = 1;
        public static int ACTION_INSERT = 2;
        public int action = ACTION_NONE;
        public long seqId = -1;
        public ChatMessageV2PO chatMessagePO;
    }

    /**
     * 消息Listener
     */
    public static abstract class OnMessageListener {
        /**
         * 发送消息、接收消息、下载消息成功回调
         *
         * @param message
         */
        public void onAttachMessage(ChatMessageV2PO message) {

        }

        /**
         * 更新聊天记录数据流发生变化时，会被回调
         *
         * @param message
         */
        public void onMessageChanged(ChatMessageV2PO message) {

        }

        /**
         * 接收到消息文件后, 下载文件时会被回调
         *
         * @param msgId
         */
        public void onMessageDownloadChanged(String msgId) {

        }

        /**
         * 接收新消息回调
         *
         * @param message
         */
        public void onReceiveNewMessage(ChatMessageV2PO message) {

        }

        /**
         * 监听收到广播消息
         *
         * @param message 收到的广播消息
         */
        public void onReceiveBroadcastMessage(BroadcastMessage message) {

        }

        /**
         * 自定义广播消息
         *
         * @param message 自定义广播消息
         */
        public void onReceiveCustomerBroadcastMessage(BroadcastCustomContent message) {
        }

        /**
         * 离线消息处理
         *
         * @param messageList
         * @param isStartOfflineMessage 开启离线消息
         * @param isFinish              离线消息结束
         */
        public void onOfflineMessage(List<OfflineMessage> messageList, boolean isStartOfflineMessage, boolean isFinish) {

        }
    }
}
