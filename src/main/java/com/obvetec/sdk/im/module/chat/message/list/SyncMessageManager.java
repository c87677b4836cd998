/*
 * Keeps one chat's local message store in step with the server by pulling pages of remote messages
 * and saving them locally. Sync requests are queued as lower-bound seq ids. One
 * SynSectionObservable runs at a time on the io scheduler and delivers its results on the main
 * thread. When it completes, nextSync starts the next queued bound. The running flag, queue,
 * current bound, disposable and silent flag are all guarded by lock, and reset clears them after
 * completion, failure or stop. The listener hears onStartSync, then onSyncingResult per page, then
 * onSyncComplete or onSyncFail unless the sync is stopped first.
 */
package com.obvetec.sdk.im.module.chat.message.list;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.SyncMessagePO;
import com.obvetec.sdk.im.database.po.SyncMessageSectionPO;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.List;

/**
 * chatType and chatId fix the single conversation this instance syncs; hasMinSyncTime and
 * syncAllMessage take their own chat instead.
 */
public class SyncMessageManager {
    /**
     * Largest page requested from the server per call; it also caps every step of a bounded sync.
     */
    private static final int PER_PAGE_SIZE = 20;
    /**
     * Guards isRunning, endSeqIds, currentSyncSeqId and mDisposable, which are touched both from
     * callers' threads and from main-thread Rx callbacks.
     */
    private final Object lock = new Object();

    private final QIMUserRepository userRepository;
    private final int chatType;
    private final String chatId;

    private OnSyncListener onSyncListener;
    /**
     * Lower bound of the sync in progress: -1 means no bound (page down from the newest message),
     * a larger value ends paging once reached, and reset sets it to 0.
     */
    private long currentSyncSeqId;
    /**
     * Subscription of the running section sync; reset disposes it so a stopped sync emits nothing
     * further.
     */
    private Disposable mDisposable;

    private volatile boolean isRunning;
    /**
     * Passed to every listener callback; it starts false and turns true on the first page that
     * saved or updated a message, letting listeners tell a sync that changed data from one that
     * did not.
     */
    private volatile boolean isNotSilent;//在同步过程中，第一次查询到有数据就设置为ture
    /**
     * Pending lower bounds waiting behind the running sync, consumed in FIFO order by nextSync; -1
     * appears in it at most once.
     */
    private ArrayDeque<Long> endSeqIds;
    /**
     * Delivers onStartSync on the main thread; reset removes any post still waiting.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public SyncMessageManager(int chatType, String chatId) {
        this.endSeqIds = new ArrayDeque<>();
        this.isNotSilent = false;
        this.chatType = chatType;
        this.chatId = chatId;
        this.userRepository = LocalDBManager.getInstance().getUserRepository();
    }

    /**
     * True only when a sync record exists for the given chat, its isExistSync flag is set, and its
     * first section starts at 0; a missing record gives false.
     */
    public boolean hasMinSyncTime(int chatType, String chatId) {
        SyncMessagePO syncMessagePO = userRepository.getDataBase().syncMessageDao().getSyncMessage(chatType, chatId);
        if (syncMessagePO == null) {
            return false;
        }
        SyncMessageSectionPO syncMessageSectionPO = syncMessagePO.getSyncSection();
        if (syncMessageSectionPO.isExistSync() && syncMessageSectionPO.getFirstSection()[0] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Any running sync and its queue are dropped first, which also resets isNotSilent, so
     * onStartSync is posted with false. The budget of Integer.MAX_VALUE means paging ends only on
     * noMore, an error or a zero count from ensureCurrentSyncCount.
     */
    public void syncAll() {
        stopSync();
        synchronized (lock) {
            isRunning = true;
            currentSyncSeqId = -1;
            mainHandler.post(() -> {
                if (onSyncListener != null) {
                    onSyncListener.onStartSync(isNotSilent);
                }
            });
            syncSectionMessage(currentSyncSeqId, Integer.MAX_VALUE);
        }
    }

    /**
     * A message whose send completed bounds the sync at its seqId; a null or unfinished message
     * queues an unbounded sync (-1) instead.
     */
    public void queue(ChatMessageV2PO chatMessageV2PO) {
        if (chatMessageV2PO == null) {
            queue(-1);
            return;
        }
        if (chatMessageV2PO.getStatus().isSendComplete()) {
            queue(chatMessageV2PO.getSeqId());
        } else {
            queue(-1);
        }
    }

    /**
     * Adds a bound and, when nothing is running, starts it at once with a 40-message budget;
     * otherwise nextSync picks it up later. Duplicate positive seq ids are all queued.
     */
    private void queue(long seqId) {
        synchronized (lock) {
            if (seqId != -1) {
                endSeqIds.add(seqId);
            } else {
                //重复的-1只存在一个
                if (currentSyncSeqId != -1 && !endSeqIds.contains(-1L)) {
                    endSeqIds.add(-1L);
                }
            }
            if (isRunning) {
                //正在同步中，添加到job队列
                return;
            }
            isRunning = true;
            mainHandler.post(() -> {
                if (onSyncListener != null) {
                    onSyncListener.onStartSync(isNotSilent);
                }
            });
            currentSyncSeqId = endSeqIds.remove();
            syncSectionMessage(currentSyncSeqId, 40);
        }
    }

    public void setOnSyncListener(OnSyncListener onSyncListener) {
        this.onSyncListener = onSyncListener;
    }

    public boolean isRunning() {
        synchronized (lock) {
            return isRunning;
        }
    }

    /**
     * Disposes the running sync and drops queued bounds without calling the listener.
     */
    public void stopSync() {
        synchronized (lock) {
            reset();
        }
    }


    /**
     * Returns a cold Observable for an unbounded sync of the given chat; the caller picks
     * schedulers and subscribes, and no manager state is touched.
     */
    @SuppressLint("CheckResult")
    public static Observable<ChatMessageListManager.SyncLocalResult> syncAllMessage(int chatType, String chatId) {
        //首次同步需要计数同步逻辑,先查询最新一条消息
        return new SynSectionObservable(chatType, chatId, -1, Integer.MAX_VALUE);
    }

    /**
     * Subscribes a fresh SynSectionObservable for one bound; its work starts on the io scheduler
     * and every callback below runs on the main thread.
     */
    @SuppressLint("CheckResult")
    private void syncSectionMessage(long seqId, int maxCount) {
        //首次同步需要计数同步逻辑,先查询最新一条消息
        new SynSectionObservable(chatType, chatId, seqId, maxCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.obvetec.sdk.im.module.chat.message.list.ChatMessageListManager.SyncLocalResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        synchronized (lock) {
                            // Stored so reset can cancel this sync; taking lock lets stopSync see
                            // it.
                            mDisposable = d;
                        }
                    }

                    @Override
                    public void onNext(@NonNull ChatMessageListManager.SyncLocalResult syncLocalResult) {
                        synchronized (lock) {
                            //第一次查询到有数据就设置为ture
                            if (!isNotSilent && (syncLocalResult.saveCount > 0 || syncLocalResult.updateCount > 0)) {
                                isNotSilent = true;
                                if (onSyncListener != null) {
                                    onSyncListener.onStartSync(true);
                                }
                            }
                            if (onSyncListener != null) {
                                onSyncListener.onSyncingResult(syncLocalResult.resultList, syncLocalResult.deletedMsgId);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        synchronized (lock) {
                            // A sync already stopped by reset stays silent; otherwise the failure
                            // is reported and the queued bounds are discarded.
                            if (isRunning) {
                                if (onSyncListener != null) {
                                    onSyncListener.onSyncFail(isNotSilent);
                                }
                                reset();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // nextSync takes lock itself.
                        nextSync();
                    }
                });
    }

    /**
     * 依次同步队列中的下一个区间，队列为空时结束同步。
     */
    private void nextSync() {
        synchronized (lock) {
            if (!isRunning) {
                return;
            }
            // Completion is reported only once the queue is drained, so several queued bounds
            // produce a single onSyncComplete.
            if (endSeqIds.isEmpty()) {
                //队列已空，同步完成
                if (onSyncListener != null) {
                    onSyncListener.onSyncComplete(isNotSilent);
                }
                reset();
                return;
            }
            currentSyncSeqId = endSeqIds.remove();
            syncSectionMessage(currentSyncSeqId, 40);
        }
    }

    /**
     * Every caller holds lock. Disposing first stops the running observable from emitting;
     * removing the handler's callbacks cancels any onStartSync not yet delivered.
     */
    private void reset() {
        if (this.mDisposable != null) {
            this.mDisposable.dispose();
        }
        this.currentSyncSeqId = 0;
        this.mDisposable = null;
        this.isRunning = false;
        this.isNotSilent = false;
        this.endSeqIds.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Fetches count remote messages at seqId (-1 for the newest), then saves them locally; the
     * Single yields the SyncLocalResult whose section, counts and noMore flag drive paging.
     */
    @SuppressLint("CheckResult")
    private static Single<ChatMessageListManager.SyncLocalResult> syncMessageByRemote(int chatType, String chatId, int count, long seqId) {
        return ChatMessageListManager.getInstance().getRemoteMessageList(chatType, chatId, count, seqId)
                .flatMap(result -> ChatMessageListManager.getInstance().syncRemoteMessageToLocal(result, chatType, chatId, count, seqId));
    }


    /**
     * Emits one SyncLocalResult per page: first the single newest message, then older pages each
     * fetched below the previous result's end section, until noMore, a zero page count or an
     * error. Subscription state lives in fields, so each sync uses a new instance.
     */
    public static class SynSectionObservable extends Observable<ChatMessageListManager.SyncLocalResult> {
        private volatile boolean isDisposed;
        /**
         * Handed to the downstream observer; disposing it sets the flag checked before each
         * emission and cancels the request in flight.
         */
        private final Disposable disposable = new Disposable() {
            @Override
            public void dispose() {
                isDisposed = true;
                if (currentDisposable != null) {
                    currentDisposable.dispose();
                }
            }

            @Override
            public boolean isDisposed() {
                return isDisposed;
            }
        };
        /**
         * Request now in flight; replaced on every page.
         */
        private Disposable currentDisposable;
        private Observer<? super ChatMessageListManager.SyncLocalResult> mObserver;
        private ChatMessageListManager.SyncLocalResult currentSyncResult;

        /**
         * Messages saved so far across pages, checked against MAX_SYNC_COUNT in unbounded mode.
         */
        private int currentCount;
        private final int chatType;
        private final String chatId;
        /**
         * -1 or lower means unbounded; otherwise paging stops once the end section no longer
         * starts above this seq id.
         */
        private final long syncEndSeqId;
        private final int MAX_SYNC_COUNT;


        private SynSectionObservable(int chatType, String chatId, long syncEndSeqId, int maxSyncCount) {
            this.chatType = chatType;
            this.chatId = chatId;
            this.syncEndSeqId = syncEndSeqId;
            this.MAX_SYNC_COUNT = maxSyncCount;
        }

        @Override
        protected void subscribeActual(@NonNull Observer<? super ChatMessageListManager.SyncLocalResult> observer) {
            // onSubscribe must precede any emission, so the disposable is handed over before the
            // first request starts.
            observer.onSubscribe(disposable);
            mObserver = observer;
            syncNewestOneMessage();
        }

        /**
         * Always probes with count 1 at seqId -1, so paging starts from the server's current
         * newest message.
         */
        private void syncNewestOneMessage() {
            SyncMessageManager.syncMessageByRemote(chatType, chatId, 1, -1)
                    .subscribe(new SingleObserver<ChatMessageListManager.SyncLocalResult>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            InternalLog.sDebug("executed: "+Thread.currentThread());
                            currentDisposable = d;
                        }

                        @Override
                        public void onSuccess(@NonNull ChatMessageListManager.SyncLocalResult result) {
                            if (!isDisposed) {
                                mObserver.onNext(result);
                                // 没有更多数据了，结束同步
                                if (result.noMore) {
                                    mObserver.onComplete();
                                } else {
                                    currentSyncResult = result;
                                    // Only saved messages use up the budget; updated ones do not.
                                    currentCount += result.saveCount;
                                    syncOldMessage();
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            mObserver.onError(e);
                        }
                    });
        }

        private void syncOldMessage() {
            int count = ensureCurrentSyncCount();
            if (count == 0) {
                mObserver.onComplete();
            } else {
                // Asks for the page before the first seq id of the latest result's end section, so
                // each page continues where the previous one stopped.
                SyncMessageManager.syncMessageByRemote(chatType, chatId, count, currentSyncResult.sectionPO.getEndSection()[0])
                        .subscribe(new SingleObserver<ChatMessageListManager.SyncLocalResult>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                currentDisposable = d;
                            }

                            @Override
                            public void onSuccess(@NonNull ChatMessageListManager.SyncLocalResult result) {
                                if (!isDisposed) {
                                    mObserver.onNext(result);
                                    // 没有更多数据了，结束同步
                                    if (result.noMore) {
                                        mObserver.onComplete();
                                    } else {
                                        currentSyncResult = result;
                                        currentCount += result.saveCount;
                                        syncOldMessage();
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                mObserver.onError(e);
                            }
                        });
            }
        }


        /**
         * Size of the next page, 0 meaning stop. Unbounded example: end section [100, 150],
         * closest end section [60, 80], budget 40, 5 saved: gap 100-80-1 = 19, budget min(35, 20)
         * = 20, so 19 messages are fetched.
         */
        private int ensureCurrentSyncCount() {
            int count;
            if (syncEndSeqId <= -1) {
                // A single synced section that starts at 0 ends the unbounded sync.
                if (currentSyncResult.sectionPO.getSyncSize() == 1 && currentSyncResult.sectionPO.getFirstSection()[0] == 0) {
                    count = 0;
                } else {
                    if (currentSyncResult.sectionPO.getSyncSize() > 1) {
                        // With several sections the page is also capped by the gap, the count of
                        // seq ids strictly between the end section's first value and the closest
                        // end section's last value.
                        count = (int) Math.min(
                                currentSyncResult.sectionPO.getEndSection()[0] - currentSyncResult.sectionPO.getClosestEndSection()[1] - 1,
                                Math.min(MAX_SYNC_COUNT - currentCount, PER_PAGE_SIZE));
                    } else {
                        count = Math.min(MAX_SYNC_COUNT - currentCount, PER_PAGE_SIZE);
                    }
                }
            } else {
                long[] endSection = currentSyncResult.sectionPO.getEndSection();
                if (endSection.length == 0) {
                    count = 0;
                } else if (endSection[0] > syncEndSeqId) {
                    if (currentSyncResult.sectionPO.getSyncSize() > 1) {
                        count = (int) Math.min(endSection[0] - currentSyncResult.sectionPO.getClosestEndSection()[1] - 1, PER_PAGE_SIZE);
                    } else {
                        count = PER_PAGE_SIZE;
                    }
                } else {
                    //第一次就同步到设置的消息，就要终止同步
                    count = 0;
                }
            }
            return count;
        }


    }


    /**
     * Every callback is invoked on the main thread: onStartSync through mainHandler, the rest from
     * observer callbacks observed on the main thread.
     */
    public interface OnSyncListener {
        void onStartSync(boolean isNotSilent);

        void onSyncingResult(@NonNull List<ChatMessageV2PO> resultList, List<String> deletedMsgId);

        void onSyncComplete(boolean isNotSilent);

        void onSyncFail(boolean isNotSilent);
    }
}
