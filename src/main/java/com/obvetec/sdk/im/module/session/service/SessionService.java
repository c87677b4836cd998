package com.obvetec.sdk.im.module.session.service;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.rx.CombineDispose;
import com.obvetec.sdk.base.rx.RxSingleObserver;
import com.obvetec.sdk.im.common.im.rx3.Rx3Helper;
import com.obvetec.sdk.im.common.utils.NotificationUtils;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.msg.MentionMessageExtra;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.client.UserDatabase;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.OfflineMessage;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.session.entity.SessionRemindType;
import com.obvetec.sdk.im.service.inter.ISessionService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the session list (tim_message_session) in step with the messages: new, sent, changed and
 * offline messages update the preview, time and unread count of their session. Database writes run
 * on the repository's transaction scheduler; listeners are called on the main thread.
 */
public class SessionService implements ISessionService {

    /**
     * MMKV key of the number of days messages are kept; 0 or absent keeps them forever.
     */
    private static final String SP_MSG_KEEP_DAYS = "SP_IM_MSG_KEEP_DAYS";
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;
    private static final String TASK_INIT_SESSION = "session_service_init";
    private static final String TASK_SESSION_CHANGED = "session_service_changed";

    private final CombineDispose combineDispose;
    private final List<OnSessionListener> listeners = new CopyOnWriteArrayList<>();

    private final ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {

        /**
         * Own sent messages and local notices: preview only, no unread.
         */
        @Override
        public void onAttachMessage(ChatMessageV2PO message) {
            updateSessionByMessage(message, false);
        }

        @Override
        public void onReceiveNewMessage(ChatMessageV2PO message) {
            updateSessionByMessage(message, !message.isSelf());
        }

        /**
         * A recall, read receipt or send result may change the last message's preview.
         */
        @Override
        public void onMessageChanged(ChatMessageV2PO message) {
            if (message != null && !TextUtils.isEmpty(message.getChatId())) {
                refreshSession(message.getChatType(), message.getChatId());
            }
        }

        @Override
        public void onOfflineMessage(List<OfflineMessage> messageList, boolean isStartOfflineMessage, boolean isFinish) {
            updateSessionByOffline(messageList);
        }
    };

    /**
     * Starts listening to messages at once and applies the configured message keep time.
     */
    public SessionService(CombineDispose combineDispose) {
        this.combineDispose = combineDispose;
        startMessageListen();
        clearMessageByKeepTime();
    }

    /**
     * Stops listening, cancels pending list loads and drops the session listeners.
     */
    public void release() {
        endMessageListen();
        combineDispose.disposeAll();
        listeners.clear();
    }

    /**
     * The session table as LiveData of the current user's database; Room emits again on every
     * change.
     */
    public LiveData<List<SessionMsgPo>> getSessionListLiveData() {
        return LocalDBManager.getInstance().sessionMsgDao().getSessionListLiveData();
    }

    /**
     * Adds a one-to-one session for the contact if there is none yet, previewing the latest local
     * message with it.
     */
    public void createSession(final ContactPO contact) {
        if (contact == null || TextUtils.isEmpty(contact.getImId())) {
            return;
        }
        final String imId = contact.getImId();
        runWrite(() -> {
            QIMUserRepository repository = requireRepository();
            SessionMsgDao dao = repository.getDataBase().sessionMsgDao();
            if (dao.getSessionPo(ChatType.C2C, imId) != null) {
                return false;
            }
            ChatMessageV2PO recent = repository.getDataBase().chatMessageV2Dao().getRecentlyMessage(0, imId);
            SessionMsgPo session = SessionServiceHelper.createOrUpdateSession(repository, null, recent, 0, imId, 0);
            if (session == null) {
                return false;
            }
            dao.insertOrUpdate(session);
            return true;
        });
    }

    @Override
    public void addSessionListener(OnSessionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeSessionListener(OnSessionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyInitSession() {
        dispatchSessionList(true);
    }

    @Override
    public void notifySessionChanged() {
        dispatchSessionList(false);
    }

    /**
     * Removing first keeps a single registration when called repeatedly.
     */
    @Override
    public void startMessageListen() {
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
    }

    @Override
    public void endMessageListen() {
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }

    /**
     * Saves how many days messages are kept (0 keeps them forever) and at once deletes the local
     * messages that are older.
     */
    @Override
    public Single<String> updateMsgKeepTime(int keepDays) {
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            return Single.error(new IllegalStateException("database not connected"));
        }
        final int days = Math.max(0, keepDays);
        return Single.fromCallable(() -> {
                    MMKVUtils.instance().putIntValue(SP_MSG_KEEP_DAYS, days);
                    clearTimeoutMessages(repository, days);
                    return "";
                }).subscribeOn(repository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(s -> notifySessionChanged());
    }

    /**
     * The server is asked to clear the chat first when it holds any of its messages; only after
     * that succeeds are the local messages, files and sync records removed. The session stays,
     * with an empty preview and no unread count.
     */
    @Override
    public Single<String> clearHistoryMessage(final int sessionType, final String sessionId) {
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            return Single.error(new IllegalStateException("database not connected"));
        }
        return Single.fromCallable(() -> {
                    ChatMessageV2PO complete = repository.getDataBase().chatMessageV2Dao().getRecentlyCompleteMessage(sessionType, sessionId);
                    return complete == null || complete.getMsgId() == null ? "" : complete.getMsgId();
                }).subscribeOn(repository.queryScheduler())
                .flatMap(msgId -> TextUtils.isEmpty(msgId) ? Single.just("") :
                        Single.<String>create(emitter -> RealIMClient.getMessageManager()
                                .clearHistoryMessage(sessionType, sessionId, Rx3Helper.callback(emitter)))
                                .subscribeOn(Schedulers.io()))
                .flatMap(s -> Single.fromCallable(() -> {
                    UserDatabase db = repository.getDataBase();
                    db.fileDao().deleteFileInMessageByChat(sessionType, sessionId);
                    db.chatMessageV2Dao().deleteMessage(sessionType, sessionId);
                    db.syncMessageDao().deleteByChat(sessionType, sessionId);
                    SessionMsgPo session = db.sessionMsgDao().getSessionPo(sessionType, sessionId);
                    if (session != null) {
                        clearSessionPreview(repository, session);
                    }
                    return "";
                }).subscribeOn(repository.transactionScheduler()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(s -> notifySessionChanged());
    }

    /**
     * Clears every chat on the server and then locally; all sessions stay with empty previews.
     */
    @Override
    public Single<String> clearHistoryMessage() {
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            return Single.error(new IllegalStateException("database not connected"));
        }
        return ChatMessageManager.getInstance().clearAllHistoryMsg()
                .flatMap(s -> Single.fromCallable(() -> {
                    UserDatabase db = repository.getDataBase();
                    db.syncMessageDao().deleteAll();
                    List<SessionMsgPo> sessions = db.sessionMsgDao().getSessionMsgList();
                    if (sessions != null) {
                        for (SessionMsgPo session : sessions) {
                            clearSessionPreview(repository, session);
                        }
                    }
                    return "";
                }).subscribeOn(repository.transactionScheduler()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(s -> notifySessionChanged());
    }

    /**
     * Re-reads the session's title, avatar and preview from the contact or group and the latest
     * message. Only an existing session is refreshed.
     */
    @Override
    public void refreshSession(final int chatType, final String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        runWrite(() -> refreshSession(requireRepository(), chatType, sessionId));
    }

    /**
     * Same as refreshSession(int, String) but runs on the calling thread inside the caller's
     * transaction. Returns whether a session was written.
     */
    public boolean refreshSession(QIMUserRepository repository, int chatType, String sessionId) {
        SessionMsgDao dao = repository.getDataBase().sessionMsgDao();
        SessionMsgPo session = dao.getSessionPo(chatType, sessionId);
        if (session == null) {
            return false;
        }
        ChatMessageV2PO recent = repository.getDataBase().chatMessageV2Dao().getRecentlyMessage(chatType, sessionId);
        SessionMsgPo updated = SessionServiceHelper.createOrUpdateSession(repository, session, recent, chatType, sessionId, 0);
        if (updated == null) {
            return false;
        }
        dao.insertOrUpdate(updated);
        return true;
    }

    /**
     * Marks the session read: the unread count goes to 0 and the mention reminder is removed.
     */
    @Override
    public void readSession(final int chatType, final String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        runWrite(() -> {
            SessionMsgDao dao = requireRepository().getDataBase().sessionMsgDao();
            SessionMsgPo session = dao.getSessionPo(chatType, sessionId);
            if (session == null) {
                return false;
            }
            boolean mentioned = SessionRemindType.isMsgStrong(session.getRemindType());
            if (session.getUnReadCount() == 0 && !mentioned) {
                return false;
            }
            dao.updateUnReadCount(0, 1, chatType, sessionId);
            if (mentioned) {
                dao.updateRemindType(SessionRemindType.removeMsgStrong(session.getRemindType()), chatType, sessionId);
            }
            return true;
        });
    }

    @Override
    public void clearMessageByKeepTime() {
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            return;
        }
        final int days = MMKVUtils.instance().getIntValue(SP_MSG_KEEP_DAYS);
        if (days <= 0) {
            return;
        }
        runWrite(() -> clearTimeoutMessages(repository, days));
    }

    /**
     * A pinned session sorts by its pin time; unpinning sets it back to 0. Pinning a chat that has
     * no session yet creates one.
     */
    @Override
    public void setTopSession(final int chatType, final String sessionId, final boolean isTop) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        runWrite(() -> {
            QIMUserRepository repository = requireRepository();
            SessionMsgDao dao = repository.getDataBase().sessionMsgDao();
            SessionMsgPo session = dao.getSessionPo(chatType, sessionId);
            if (session == null) {
                if (!isTop) {
                    return false;
                }
                ChatMessageV2PO recent = repository.getDataBase().chatMessageV2Dao().getRecentlyMessage(chatType, sessionId);
                SessionMsgPo created = SessionServiceHelper.createOrUpdateSession(repository, null, recent, chatType, sessionId, 0);
                if (created == null) {
                    return false;
                }
                dao.insertOrUpdate(created);
                session = dao.getSessionPo(chatType, sessionId);
                if (session == null) {
                    return false;
                }
            }
            return dao.updateTopChatTime(isTop ? System.currentTimeMillis() : 0L, chatType, sessionId, session.getId()) > 0;
        });
    }

    /**
     * Removes the session row only; its messages stay.
     */
    @Override
    public Single<String> deleteSession(final long sessionId) {
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            return Single.error(new IllegalStateException("database not connected"));
        }
        return Single.fromCallable(() -> {
                    repository.getDataBase().sessionMsgDao().deleteById(sessionId);
                    return "";
                }).subscribeOn(repository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(s -> dispatchDeleteSession(sessionId));
    }

    /**
     * Removes the chat's session on the calling thread, e.g. inside the transaction that leaves a
     * group. Listeners hear of it on the main thread.
     */
    public void deleteSession(QIMUserRepository repository, int chatType, String sessionId) {
        SessionMsgDao dao = repository.getDataBase().sessionMsgDao();
        SessionMsgPo session = dao.getSoftSessionPo(chatType, sessionId);
        dao.deleteByChatId(chatType, sessionId);
        if (session != null) {
            final long id = session.getId();
            AndroidSchedulers.mainThread().scheduleDirect(() -> dispatchDeleteSession(id));
        }
    }

    /* ---------------------------------------------------------------------------------------- */

    private void updateSessionByMessage(final ChatMessageV2PO message, final boolean countUnread) {
        if (message == null || TextUtils.isEmpty(message.getChatId())) {
            return;
        }
        final boolean mention = countUnread && message.getMsgType() == ChatMessageType.MENTION
                && message.getExtra() instanceof MentionMessageExtra
                && ((MentionMessageExtra) message.getExtra()).isMention();
        runWrite(() -> {
            QIMUserRepository repository = requireRepository();
            SessionMsgDao dao = repository.getDataBase().sessionMsgDao();
            SessionMsgPo session = dao.getSessionPo(message.getChatType(), message.getChatId());
            SessionMsgPo updated = SessionServiceHelper.createOrUpdateSession(repository, session, message, countUnread ? 1 : 0);
            if (updated == null) {
                return false;
            }
            if (mention) {
                updated.setRemindType(SessionRemindType.addMsgStrong(updated.getRemindType()));
            }
            dao.insertOrUpdate(updated);
            if (countUnread) {
                NotificationUtils.sendSubscribeMsg(updated);
            }
            return true;
        });
    }

    /**
     * Each offline batch entry adds its unread count and shows its latest message.
     */
    private void updateSessionByOffline(final List<OfflineMessage> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        runWrite(() -> {
            QIMUserRepository repository = requireRepository();
            SessionMsgDao dao = repository.getDataBase().sessionMsgDao();
            boolean changed = false;
            for (OfflineMessage offline : messageList) {
                if (offline == null || TextUtils.isEmpty(offline.getChatId()) || offline.getRecentlyMessage() == null) {
                    continue;
                }
                int count = Math.max(0, offline.getCount());
                SessionMsgPo session = dao.getSessionPo(offline.getChatType(), offline.getChatId());
                SessionMsgPo updated = SessionServiceHelper.createOrUpdateSession(repository, session,
                        offline.getRecentlyMessage(), offline.getChatType(), offline.getChatId(), count);
                if (updated == null) {
                    continue;
                }
                if (offline.isMention()) {
                    updated.setRemindType(SessionRemindType.addMsgStrong(updated.getRemindType()));
                }
                dao.insertOrUpdate(updated);
                if (count > 0) {
                    NotificationUtils.sendSubscribeMsg(updated);
                }
                changed = true;
            }
            return changed;
        });
    }

    /**
     * Empties the preview and unread state of one session and saves it.
     */
    private static void clearSessionPreview(QIMUserRepository repository, SessionMsgPo session) {
        SessionMsgPo updated = SessionServiceHelper.createOrUpdateSession(repository, session, null, 0);
        if (updated == null) {
            return;
        }
        updated.setUnReadCount(0);
        updated.setRemindType(SessionRemindType.removeMsgStrong(updated.getRemindType()));
        repository.getDataBase().sessionMsgDao().insertOrUpdate(updated);
    }

    /**
     * Deletes messages older than the given number of days and refreshes every session's preview.
     */
    private boolean clearTimeoutMessages(QIMUserRepository repository, int days) {
        if (days <= 0) {
            return false;
        }
        long outTime = System.currentTimeMillis() - days * DAY_MILLIS;
        int deleted = repository.getDataBase().chatMessageV2Dao().deleteAllTimeoutMsg(outTime);
        if (deleted <= 0) {
            return false;
        }
        List<SessionMsgPo> sessions = repository.getDataBase().sessionMsgDao().getSessionMsgList();
        if (sessions != null) {
            for (SessionMsgPo session : sessions) {
                refreshSession(repository, session.getChatType(), session.getChatId());
            }
        }
        return true;
    }

    private static QIMUserRepository requireRepository() {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            throw new IllegalStateException("database not connected");
        }
        return repository;
    }

    /**
     * Runs a write on the transaction scheduler; when it reports a change, the listeners get the
     * new list. Writes are not cancelled by release, so a started update is never half lost.
     */
    private void runWrite(Callable<Boolean> work) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            return;
        }
        Single.fromCallable(work)
                .subscribeOn(repository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean changed) {
                        if (Boolean.TRUE.equals(changed)) {
                            notifySessionChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        InternalLog.warn(e, "session update failed");
                    }
                });
    }

    /**
     * Loads the list on the query scheduler. A newer load of the same kind cancels an older one
     * still pending.
     */
    private void dispatchSessionList(final boolean init) {
        if (listeners.isEmpty()) {
            return;
        }
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        if (repository == null) {
            return;
        }
        final SessionMsgDao dao = repository.getDataBase().sessionMsgDao();
        Single.fromCallable(dao::getSessionMsgList)
                .subscribeOn(repository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSingleObserver<List<SessionMsgPo>>(combineDispose, init ? TASK_INIT_SESSION : TASK_SESSION_CHANGED) {
                    @Override
                    public void onSuccess(List<SessionMsgPo> list) {
                        super.onSuccess(list);
                        for (OnSessionListener listener : listeners) {
                            if (init) {
                                listener.onInitSession(list);
                            } else {
                                listener.onSessionChanged(list);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        InternalLog.warn(e, "session list load failed");
                    }
                });
    }

    private void dispatchDeleteSession(long sessionId) {
        for (OnSessionListener listener : listeners) {
            listener.onDeleteSession(sessionId);
        }
    }
}
