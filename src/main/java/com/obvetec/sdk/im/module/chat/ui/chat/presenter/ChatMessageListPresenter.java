/*
 * Presents one conversation's message list, identified by chatType and chatId, to an
 * IChatMessageView. It reads pages from the local database on the query scheduler and hands
 * results to the view on the main thread. It also feeds the same rows to a shared
 * MessageStatusManager. A SyncMessageManager reconciles the list with the server, and a
 * ChatMessageManager listener pushes live, changed and offline messages, dropping those for other
 * conversations. The constructor registers that listener but never adds the presenter as a
 * lifecycle observer, so the host must add it for ON_DESTROY to undo the registration and cancel
 * pending work.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.msg.MentionMessageExtra;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.database.po.OfflineMessage;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.MessageListenerProvider;
import com.obvetec.sdk.im.module.chat.message.download.DownloadMessageManager;
import com.obvetec.sdk.im.module.chat.message.list.SyncMessageManager;
import com.obvetec.sdk.im.module.chat.message.send.SendMessageDTO;
import com.obvetec.sdk.im.module.chat.message.sound.SoundMessageManager;
import com.obvetec.sdk.im.module.chat.ui.chat.helper.MessageStatusManager;
import com.obvetec.sdk.im.module.chat.ui.chat.inter.IChatMessageView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageListPresenter implements LifecycleEventObserver {

    public static final String TAG = "ChatMessageList";

    /**
     * Together with chatId, this scopes every DAO query and filters every listener event to this
     * conversation.
     */
    private final int chatType;
    private final String chatId;
    private final IChatMessageView mView;
    private final MessageStatusManager messageStatusManager;
    private final SyncMessageManager mSyncMessageManager;
    /**
     * Page size for most queries; a few queries below use a fixed 20 instead, so changing this
     * does not resize those.
     */
    private int pagedMessageCount = 20;
    /**
     * Used only to get the Activity for the recall progress dialog.
     */
    private final Fragment mHost;
    /**
     * Passed to DownloadMessageManager when cancelling downloads; the status manager is built from
     * the application instead.
     */
    private final Context context;

    public ChatMessageListPresenter(Context context, Fragment host, int chatType, String chatId, IChatMessageView chatMessageView) {
        this.mHost = host;
        this.context = context;
        this.mView = chatMessageView;
        this.chatType = chatType;
        this.chatId = chatId;

        // onMessageListener is declared further down, but field initializers run before the
        // constructor body, so it is already non-null here.
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);

        messageStatusManager = new MessageStatusManager(IMSdkManager.getApp());
        // Read events from the status manager go straight to the view; ON_DESTROY clears this
        // listener.
        messageStatusManager.setOnReadListener(chatMessage -> {
            chatMessageView.markRead(chatMessage);
        });

        mSyncMessageManager = new SyncMessageManager(chatType, chatId);
        mSyncMessageManager.setOnSyncListener(new SyncMessageManager.OnSyncListener() {
            @Override
            public void onStartSync(boolean isNotSilent) {
                if (isNotSilent) {
                    mView.showSyncingTips();
                }
            }

            @Override
            public void onSyncingResult(List<ChatMessageV2PO> allMessageList, List<String> lastDeletedMsgIdList) {
                mView.updateSyncChatMessageList(allMessageList);
                if (SoundMessageManager.getInstance().isPlaying()) {
                    for (String lastDeletedMsgId : lastDeletedMsgIdList) {
                        if (SoundMessageManager.getInstance().isPlayingSound(lastDeletedMsgId)) {
                            SoundMessageManager.getInstance().stopSound();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSyncComplete(boolean isNotSilent) {
                if (isNotSilent) {
                    mView.showSyncComplete();
                }
            }

            @Override
            public void onSyncFail(boolean isNotSilent) {
                if (isNotSilent) {
                    mView.showSyncErrorTips();
                }
            }
        });
    }


    /**
     * With an empty or unknown kepMessageId this loads the newest page; otherwise it loads
     * messages after that message's seqId. It then shows the list, marks visible unread messages
     * after 500 ms and starts a full sync.
     */
    public void initChatMessage(String kepMessageId) {
        Single.fromCallable(() -> {
                    ChatMessageV2Dao chatMessageV2Dao = LocalDBManager.getInstance().chatMessageV2Dao();
                    List<ChatMessageV2PO> chatMessageV2POList;

                    ChatMessageV2PO deleteChatMessage = null;
                    if (!TextUtils.isEmpty(kepMessageId)) {
                        deleteChatMessage = chatMessageV2Dao.getChatMessageByMsgId(kepMessageId);
                    }

                    // A lookup miss, for example a deleted or never-stored id, falls back to the
                    // newest page.
                    if (deleteChatMessage == null) { // 正常流程
                        chatMessageV2POList = chatMessageV2Dao.getChatMessageList(chatType, chatId, 0, pagedMessageCount);
                        // The newest page is reversed before display; the locate branch below uses
                        // the query's order as is and a fixed limit of 20.
                        Collections.reverse(chatMessageV2POList);
                    } else { // 定位到指定消息
                        // An empty msgId is passed, so only the seqId bounds this query.
                        chatMessageV2POList = chatMessageV2Dao.getMThanListByReceiveTime(
                                chatType, chatId, "",
                                deleteChatMessage.getSeqId(), 0, 20
                        );
                    }
                    return chatMessageV2POList;
                }).subscribeOn(LocalDBManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<List<ChatMessageV2PO>>() {
                    @Override
                    public void onSuccess(List<ChatMessageV2PO> chatMessageList) {
                        messageStatusManager.updateStatusList(chatMessageList);
                        mView.initChatMessageList(chatMessageList, true);
                        // The mark is deferred on mainHandler; ON_DESTROY removes pending
                        // callbacks, so it cannot run after the host is gone.
                        mainHandler.postDelayed(() -> {
                            ChatMessageListPresenter.this.markVisibleUnreadMessage(mView.getVisibleMessageList());
                        }, 500);
                        mSyncMessageManager.syncAll();
                    }
                });
    }

    /**
     * Loads the page older than firstChatMessage and prepends it to the view. A null
     * firstChatMessage queries with seqId 0 and an empty msgId.
     */
    public void onLoadLocalHistoryAction(ChatMessageV2PO firstChatMessage, boolean simpleMode) {
        long timeStamp = 0;
        String msgId = "";
        if (firstChatMessage != null) {
            timeStamp = firstChatMessage.getSeqId();
            msgId = firstChatMessage.getMsgId();
        }
        long finalTimeStamp = timeStamp;
        String finalMsgId = msgId;
        Single.fromCallable(() -> LocalDBManager.getInstance()
                .chatMessageV2Dao()
                .getLThanListByReceiveTime(
                        chatType, chatId, finalMsgId, finalTimeStamp, 0, pagedMessageCount
                )).flatMap(list -> {
                    // An empty page is the only case that checks hasMinSyncTime; when it holds, a
                    // toast says there are no more messages and the empty list still flows on.
                    if (list.isEmpty()) {
                        return Single.fromCallable(() -> {

                            boolean hasMinSyncTime = mSyncMessageManager.hasMinSyncTime(chatType, chatId);
                            if (hasMinSyncTime) {
                                TipHelper.showToast(IMSdkManager.getApp().getString(R.string.im_sdk_toast_not_more_message));
                            }
                            return list;
                        }).subscribeOn(LocalDBManager.queryScheduler());
                    } else {
                        return Single.just(list);
                    }
                }).subscribeOn(LocalDBManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<List<ChatMessageV2PO>>() {
                    @Override
                    public void onSuccess(List<ChatMessageV2PO> list) {
                        // ensureSyncPoint runs before the reverse below, but it sorts its own
                        // copy, so the order it receives does not matter.
                        if (simpleMode) {
                            // 确保同步点已发送成功
                            ChatMessageListPresenter.this.ensureSyncPoint(list);
                        }
                        // The query returns newest to oldest, so reversing gives the order
                        // expected for insertion at the start.
                        Collections.reverse(list);
                        mView.insertChatMessageListFromStart(list);
                        mainHandler.postDelayed(() -> {
                            ChatMessageListPresenter.this.markVisibleUnreadMessage(mView.getVisibleMessageList());
                        }, 500);
                        messageStatusManager.updateStatusList(list);
                    }
                });
    }


    /**
     * 确保同步点是已发送的消息
     *
     * @param list 一页消息
     */
    public void ensureSyncPoint(List<ChatMessageV2PO> list) {
        // The caller's list is copied before sorting, so the reverse and insert in
        // onLoadLocalHistoryAction see the original order.
        if (list != null && list.size() > 0) {
            ArrayList<ChatMessageV2PO> chatMessageList = new ArrayList<>(list);

            // Ascending seqId, so the loop finds the oldest send-complete message. Example: seqIds
            // 50 (complete), 40 (not complete), 45 (complete) sort to 40, 45, 50, and 45 is
            // queued.
            Collections.sort(chatMessageList, (o1, o2) -> Long.compare(o1.getSeqId(), o2.getSeqId()));

            for (ChatMessageV2PO chatMessageV2PO : chatMessageList) {
                if (chatMessageV2PO.getStatus().isSendComplete()) {
                    mSyncMessageManager.queue(chatMessageV2PO);
                    return;
                }
            }
        }

        // Reached for a null or empty list, or when no message in it is send-complete.
        mSyncMessageManager.queue(null);
    }

    /**
     * Loads the page newer than firstChatMessage, which here is the anchor the query starts from,
     * and appends it to the view, telling it whether more may follow.
     */
    public void onLoadLocalNewAction(ChatMessageV2PO firstChatMessage) {
        long timeStamp = 0;
        String msgId = "";
        if (firstChatMessage != null) {
            timeStamp = firstChatMessage.getSeqId();
            msgId = firstChatMessage.getMsgId();
        }

        long finalTimeStamp = timeStamp;
        String finalMsgId = msgId;
        Single.fromCallable(() -> LocalDBManager.getInstance()
                .chatMessageV2Dao()
                .getMThanListByReceiveTime(
                        chatType, chatId, finalMsgId, finalTimeStamp, 0, pagedMessageCount
                )).subscribeOn(LocalDBManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<List<ChatMessageV2PO>>() {
                    @Override
                    public void onSuccess(List<ChatMessageV2PO> list) {
                        /**
                         * 判断是否是最新
                         * 1、本身是就是最新、可以通过判断获取的个数小于预期的个数
                         * 2、从本地数据库查询，从列表中的最后一条数据开始，查到后面的有更多数据
                         */
                        boolean isNotLastData;
                        // More than one row counts as more data regardless of page size. With
                        // exactly one row, it counts only if it is not the anchor itself: anchor A
                        // returning [A] gives false, returning [B] gives true. Zero rows give
                        // false.
                        if (list.size() > 1) {
                            isNotLastData = true;
                        } else {
                            if (list.size() == 1 && firstChatMessage != null) {
                                ChatMessageV2PO chatMessageV2PO = list.get(0);
                                isNotLastData = !TextUtils.equals(chatMessageV2PO.getMsgId(), firstChatMessage.getMsgId());
                            } else {
                                isNotLastData = false;
                            }
                        }

                        messageStatusManager.updateStatusList(list);
                        mView.insertChatMessageListFromEnd(list, isNotLastData);
                    }
                });
    }

    /**
     * 更新当前列表，不同步数据
     */
    public void updateCurrentSyncList(ChatMessageV2PO chatMessage, int showCount) {
        // Delegates with isSyncList false, so no sync is started after the reset.
        updateCurrentSyncList(chatMessage, showCount, false);
    }

    /**
     * Rebuilds the list around chatMessage and resets the view; with isSyncList true a full sync
     * follows once the view is reset.
     */
    public void updateCurrentSyncList(ChatMessageV2PO chatMessage, int showCount, boolean isSyncList) {
        long timeStamp = 0;
        String msgId = "";
        if (chatMessage != null) {
            timeStamp = chatMessage.getSeqId();
            msgId = chatMessage.getMsgId();
        }

        long finalTimeStamp = timeStamp;
        String finalMsgId = msgId;
        Single.fromCallable(() -> {
                    ChatMessageV2Dao chatMessageV2Dao = LocalDBManager.getInstance().chatMessageV2Dao();
                    List<ChatMessageV2PO> chatMessageList;

                    // Also true for a non-null message whose seqId is 0, which is then treated
                    // like null.
                    if (finalTimeStamp == 0) {
                        // At least pagedMessageCount rows are read even when showCount is smaller,
                        // so the reset never shows less than a page.
                        chatMessageList = chatMessageV2Dao.getChatMessageList(
                                chatType, chatId, 0, Math.max(showCount, pagedMessageCount)
                        );
                        Collections.reverse(chatMessageList);
                    } else {
                        // Messages after the anchor, up to max(showCount, 20); the anchor's own
                        // msgId is not passed here.
                        chatMessageList = chatMessageV2Dao.getMThanListByReceiveTime(
                                chatType, chatId, "",
                                finalTimeStamp, 0, Math.max(showCount, 20)
                        );

                        // Up to 20 messages before the anchor, returned newest to oldest, used to
                        // keep context above it.
                        List<ChatMessageV2PO> lThanLastMessageList = chatMessageV2Dao.getLThanListByReceiveTime(
                                chatType, chatId, finalMsgId, finalTimeStamp, 0, 20
                        );

                        // 过滤掉已在列表中的消息
                        ArrayList<ChatMessageV2PO> tempMsgList = new ArrayList<>();
                        // Older rows whose msgId already appears in the newer list are skipped.
                        // Example: older [m9, m8, m7] with m9 already present gives tempMsgList
                        // [m7, m8], and the list becomes m7, m8, then the newer rows.
                        if (lThanLastMessageList.size() > 0) {
                            for (int i = 0; i < lThanLastMessageList.size(); i++) {
                                boolean notRepetition = true;
                                for (ChatMessageV2PO existingMessage : chatMessageList) {
                                    if (lThanLastMessageList.get(i).getMsgId().equals(existingMessage.getMsgId())) {
                                        notRepetition = false;
                                        break;
                                    }
                                }
                                if (!notRepetition) {
                                    continue;
                                }

                                // 由于是新到旧的，这里使用插头部
                                tempMsgList.add(0, lThanLastMessageList.get(i));
                            }
                            // 加进来
                            chatMessageList.addAll(0, tempMsgList);
                        }
                    }
                    return chatMessageList;
                }).subscribeOn(LocalDBManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<List<ChatMessageV2PO>>() {
                    @Override
                    public void onSuccess(List<ChatMessageV2PO> chatMessageList) {
                        mView.resetSyncChatMessageList(chatMessageList, isSyncList);
                        if (isSyncList) {
                            mSyncMessageManager.syncAll();
                        }
                    }
                });
    }

    /**
     * Reads the two newest rows and refreshes the view when the row at index 1 is not chatMessage.
     * Example: rows [X, Y] with chatMessage Y means no refresh; with X, a refresh. Fewer than two
     * rows always refresh.
     */
    public void isLastChatMessage(ChatMessageV2PO chatMessage) {
        Single.fromCallable(() -> {
                    ChatMessageV2Dao chatMessageV2Dao = LocalDBManager.getInstance().chatMessageV2Dao();
                    List<ChatMessageV2PO> chatMessageList = chatMessageV2Dao.getChatMessageList(chatType, chatId, 0, 2);
                    if (chatMessageList.size() == 2) {
                        return !TextUtils.equals(chatMessageList.get(1).getMsgId(), chatMessage.getMsgId());
                    }
                    return true;
                }).subscribeOn(LocalDBManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean needRefresh) {
                        if (needRefresh) {
                            // 如果存在缺口，就直接刷新
                            ChatMessageListPresenter.this.updateChatMessageList();
                        }
                    }
                });
    }

    /**
     * Reloads the newest page and replaces the whole view list; unlike initChatMessage it marks
     * visible unread messages at once and starts no sync.
     */
    public void updateChatMessageList() {
        Single.fromCallable(() -> {
                    ChatMessageV2Dao chatMessageV2Dao = LocalDBManager.getInstance().chatMessageV2Dao();
                    List<ChatMessageV2PO> chatMessageV2POList = chatMessageV2Dao.getChatMessageList(chatType, chatId, 0, pagedMessageCount);
                    LogUtils.e("====", "重新刷新界面");
                    Collections.reverse(chatMessageV2POList);
                    return chatMessageV2POList;
                }).subscribeOn(LocalDBManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<List<ChatMessageV2PO>>() {
                    @Override
                    public void onSuccess(List<ChatMessageV2PO> chatMessageList) {
                        messageStatusManager.updateStatusList(chatMessageList);
                        // 清空之前的数据，并填充数据
                        mView.initChatMessageList(chatMessageList, false);
                        // 在同一个页面刷新数据，需要更新已读
                        ChatMessageListPresenter.this.markVisibleUnreadMessage(mView.getVisibleMessageList());
                    }
                });
    }

    /**
     * Only queries started after this call see the new value.
     */
    public void setPagedMessageCount(int pagedMessageCount) {
        this.pagedMessageCount = pagedMessageCount;
    }


    /**
     * Delete is checked before recall, so a status that reports both is handled as a delete.
     */
    public void processMessageChanged(ChatMessageV2PO chatMessageV2PO) {
        MessageStatus status = chatMessageV2PO.getStatus();
        if (status.isDelete()) {
            mView.deleteChatMessage(chatMessageV2PO.getMsgId());
            // 删除的语音，停止播放
            noneMessage(chatMessageV2PO);
        } else if (status.isRecall()) {
            // 更新消息
            mView.recallChatMessage(chatMessageV2PO.getMsgId());
            // 撤回的语音，停止播放
            noneMessage(chatMessageV2PO);
        } else {
            // Any other status change, such as send progress or read state, updates the row in
            // place.
            mView.updateChatMessage(chatMessageV2PO);
        }
    }

    /**
     * Shared by the delayed read marking; cleared of all callbacks on ON_DESTROY.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleans up after a message leaves the list: stops its sound if it is the one playing and
     * cancels any download for its msgId.
     */
    private void noneMessage(ChatMessageV2PO chatMessageV2PO) {
        // 删除的语音，停止播放
        if (SoundMessageManager.getInstance().isPlayingSound(chatMessageV2PO)) {
            SoundMessageManager.getInstance().stopSound();
        }

        DownloadMessageManager.getInstance(context).cancelDownload(chatMessageV2PO.getMsgId());
    }


    private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        // Set once an offline batch for this conversation has been handled, so the finishing batch
        // does not start a second sync; reset when a new offline download starts.
        boolean isHandleOffline; // 处理过离线消息

        @Override
        public void onAttachMessage(ChatMessageV2PO chatMessageV2PO) {
            if (TextUtils.equals(chatMessageV2PO.getChatId(), chatId) &&
                    chatMessageV2PO.getChatType() == chatType) {
                mView.addChatMessage(chatMessageV2PO, false);
            }
        }

        @Override
        public void onReceiveNewMessage(ChatMessageV2PO chatMessageV2PO) {
            if (TextUtils.equals(chatMessageV2PO.getChatId(), chatId) &&
                    chatMessageV2PO.getChatType() == chatType) {
                mView.addChatMessage(chatMessageV2PO, true);
            }
        }

        @Override
        public void onMessageChanged(ChatMessageV2PO chatMessageV2PO) {
            if (TextUtils.equals(chatMessageV2PO.getChatId(), chatId) &&
                    chatMessageV2PO.getChatType() == chatType) {
                processMessageChanged(chatMessageV2PO);
            }
        }

        @Override
        public void onMessageDownloadChanged(String msgId) {
            // Not filtered by conversation; the view receives every msgId and decides what to
            // redraw.
            mView.justUpdateChatMessage(msgId);
        }

        @Override
        public void onOfflineMessage(List<OfflineMessage> offlineMessageList, boolean isStartDownload, boolean isFinish) {
            InternalLog.sDebug("ChatView-> isStartOffline:" + isStartDownload + ". isFinish:" + isFinish);

            if (isStartDownload) {
                isHandleOffline = false;
            }

            // Only the first matching entry in a batch is handled, because of the return below.
            for (OfflineMessage offlineMessage : offlineMessageList) {
                if (chatType == offlineMessage.getChatType()
                        && offlineMessage.getChatId().equals(chatId)) {
                    final List<String> invalidateMsgIds = offlineMessage.getInvalidateMsgIds();
                    // 失效的消息正在播放时，停止播放
                    if (invalidateMsgIds != null && !invalidateMsgIds.isEmpty()) {
                        if (SoundMessageManager.getInstance().isPlaying()) {
                            for (String invalidateMsgId : invalidateMsgIds) {
                                if (SoundMessageManager.getInstance().isPlayingSound(invalidateMsgId)) {
                                    SoundMessageManager.getInstance().stopSound();
                                    break;
                                }
                            }
                        }
                    }

                    // 存在离线消息，先暂停同步
                    mSyncMessageManager.stopSync();
                    mView.hideSyncTip();
                    InternalLog.sDebug("ChatView -> 当前会话有离线消息，先滚到底部，然后同步");
                    updateCurrentSyncList(null, pagedMessageCount, true);

                    isHandleOffline = true;
                    return;
                }
            }


            // Example: a start batch and a finish batch, neither holding this conversation, leave
            // the flag false, so the finish batch calls syncAll. If any batch since the start
            // matched, the flag is true and no extra sync runs.
            if (isFinish && !isHandleOffline) {
                // 当前会话无离线消息，尝试同步消息
                InternalLog.sDebug("ChatView -> 离线消息接收完成,当前会话没有离线消息，尝试同步当前所有消息");
                mSyncMessageManager.syncAll();
            }
        }
    };

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            // Pausing or stopping the host stops any playing sound, so audio does not continue off
            // screen.
            case ON_PAUSE:
            case ON_STOP:
                SoundMessageManager.getInstance().stopSound();
                break;
            // Undoes the constructor's registrations and drops pending delayed marks; without it
            // the listener keeps receiving events for a dead view.
            case ON_DESTROY:
                messageStatusManager.setOnReadListener(null);
                ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
                mSyncMessageManager.stopSync();
                mainHandler.removeCallbacksAndMessages(null);
                SoundMessageManager.getInstance().stopSound();
                break;
            default:
                break;
        }
    }

    /**
     * Exposes the same instance that every load above updates, so callers share its status state.
     */
    public MessageStatusManager getMessageStatusManager() {
        return messageStatusManager;
    }

    /**
     * The mentionMsgId argument is passed as the quoted message id alongside the quote nickname.
     */
    public void sendTextMsgAction(String content, String quoteNickname, String mentionMsgId) {
        ChatMessageManager.getInstance().sendMessage(
                SendMessageDTO.newBuilder()
                        .setChatId(chatId)
                        .setChatType(chatType)
                        .setQuoteNickname(quoteNickname)
                        .setMsgType(ChatMessageType.TEXT)
                        .setText(content)
                        .setQuoteMsgId(mentionMsgId)
                        .build());
    }

    /**
     * Same as a text send, but typed MENTION and carrying the mention extra.
     */
    public void sendMentionAction(String content, MentionMessageExtra mentionMessageExtra, String quoteNickname, String mentionMsgId) {
        ChatMessageManager.getInstance().sendMessage(
                SendMessageDTO.newBuilder()
                        .setChatId(chatId)
                        .setChatType(chatType)
                        .setQuoteNickname(quoteNickname)
                        .setMsgType(ChatMessageType.MENTION)
                        .setText(content)
                        .setExtra(mentionMessageExtra)
                        .setQuoteMsgId(mentionMsgId)
                        .build());
    }

    public void sendSoundMsg(File file, long timeLen) {
        // Milliseconds become whole seconds rounded half up: 2500 ms gives 2.5 and then 3, while
        // 2499 ms gives 2.
        int duration = new BigDecimal(timeLen / 1000f).setScale(0, RoundingMode.HALF_UP).intValue();
        SendMessageDTO.FileExtra fileExtra = new SendMessageDTO.FileExtra();
        fileExtra.setDuration(duration);
        fileExtra.setPath(file.getAbsolutePath());
        fileExtra.setFileType(3);
        fileExtra.setSize(file.length());
        fileExtra.setExt("acc");
        fileExtra.setFileName(file.getName());

        // Sound messages carry no quote fields; the file details travel in fileExtra.
        ChatMessageManager.getInstance().sendMessage(
                SendMessageDTO.newBuilder()
                        .setChatId(chatId)
                        .setChatType(chatType)
                        .setMsgType(ChatMessageType.SOUND)
                        .setFileExtra(fileExtra)
                        .build());
    }

    /**
     * The progress dialog opens on subscribe and closes on both success and error.
     */
    public void onClickRecallChatMessageAction(String msgId) {
        ChatMessageManager.getInstance().recallMessage(msgId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        TipHelper.showProgressDialog(mHost.getActivity(), R.string.im_sdk_tip_loading, false);
                    }

                    @Override
                    public void onSuccess(ChatMessageV2PO value) {
                        TipHelper.dismissProgressDialog();
                        // The recalled message goes to the listener provider rather than straight
                        // to the view.
                        MessageListenerProvider.getInstance().notifyMessageChanged(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        TipHelper.dismissProgressDialog();
                        String message = e.getMessage();
                        // Falls back to the exception's toString when it has no message, so the
                        // toast is never blank.
                        TipHelper.showToast(TextUtils.isEmpty(message) ? e.toString() : message);
                    }
                });
    }

    public void onClickResendMessageAction(String msgId) {
        ChatMessageManager.getInstance().resendMessage(msgId);
    }


    public void stopErrorIfSync() {
        mSyncMessageManager.stopSync();
    }

    /**
     * 将可见的未读消息标记为已读（单聊上报，群聊仅本地）
     */
    public void markVisibleUnreadMessage(List<ChatMessageV2PO> visibleMessageList) {
        // A null list is ignored; an empty list simply marks nothing.
        if (visibleMessageList == null) {
            return;
        }

        for (int i = 0; i < visibleMessageList.size(); i++) {
            ChatMessageV2PO chatMessage = visibleMessageList.get(i);
            int msgType = chatMessage.getMsgType();
            MessageStatus status = chatMessage.getStatus();
            // Only received messages from others that are unread and not recall notices qualify;
            // chat types other than C2C and GROUP are skipped.
            if (!chatMessage.isSelf() && status.isReceive() && msgType != ChatMessageType.RECALL && !status.isRead()) {
                if (chatMessage.getChatType() == ChatType.C2C) {
                    ChatMessageManager.getInstance().markMessageRead(chatMessage.getMsgId());
                } else if (chatMessage.getChatType() == ChatType.GROUP) {
                    ChatMessageManager.getInstance().markMessageReadLocal(chatMessage.getMsgId());
                }
            }
        }
    }
}
