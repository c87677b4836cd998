/*
 * Syncs the remote friend list into local storage, starting from the constructor and paging 30
 * entries at a time. Each page is written on the transaction scheduler: every contact is inserted,
 * passed to sessionMsgDao.updateProfile, and refreshed in UserCache. A page as large as the limit
 * starts a request for the next page, while a shorter or empty page ends the task. On error,
 * response codes 103 and 104 expire the token, IllegalStateException and SQLException stop the
 * task, and anything else retries the same page under a counter shared across pages. Running state
 * is kept in an AtomicBoolean that only stop sets.
 */
package com.obvetec.sdk.im.service.sync.task;

import android.database.SQLException;
import android.text.TextUtils;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.network.http.exception.HttpResponseException;
import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.utils.RandomUtils;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ContactDao;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.repository.model.ContactDto;
import com.obvetec.sdk.im.repository.params.GetContactParams;
import com.obvetec.sdk.im.repository.remote.RemoteContactRepository;
import com.obvetec.sdk.im.service.cache.UserCache;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pages through the remote contact list and stores it locally.
 */
public class SyncContactTask implements ISyncTask {
    /**
     * Holds only the current request's subscription and is replaced on every page and every retry.
     */
    private Disposable mDisposable;
    /**
     * Starts false and is set true by stop; the shown code never resets it, so a stopped task
     * stays stopped.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);

    private final String NAME = "SyncContactTask " + RandomUtils.generateRandomString(6);
    private final QIMUserRepository userRepository;
    private final ContactDao mContactDao;
    private final GroupMemberDao mGroupMemberDao;
    private final SessionMsgDao sessionMsgDao;
    private final RemoteContactRepository mRemoteFriendRepository;
    /**
     * A single params object is reused, and start overwrites page and limit before each request.
     */
    protected GetContactParams getContactParams = new GetContactParams();

    public SyncContactTask(QIMUserRepository userRepository,
                           RemoteContactRepository remoteFriendRepository) {
        this.userRepository = userRepository;
        mRemoteFriendRepository = remoteFriendRepository;
        mContactDao = userRepository.getDataBase().contactDao();
        mGroupMemberDao = userRepository.getDataBase().groupMemberDao();
        sessionMsgDao = userRepository.getDataBase().sessionMsgDao();
        if (LogUtils.isDebug()) {
            LogUtils.d("SyncService", NAME + ": 开始同步联系人");
        }
        // The first request is issued from inside the constructor, so syncing is underway as soon
        // as the object exists.
        start(1, 30);
    }

    /**
     * Retry counter with no initializer, so it starts at 0. It is not reset per page: after a
     * successful page it is set to 1, which leaves later pages two retries before the count < 3
     * check fails. For example, a page that fails after that raises count to 2, a retry failure
     * raises it to 3, and the next failure stops the task.
     */
    private int count;

    private void start(int page, int limit) {
        getContactParams.page = page;
        getContactParams.limit = limit;
        mRemoteFriendRepository
                .queryFriendList(getContactParams)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

                .flatMap(friendModelList -> {
                    if (CollectionUtils.isNotEmpty(friendModelList.list)) {
                        return Single.fromCallable(() -> {
                            for (ContactDto dto : friendModelList.list) {
                                // A contact with no IM id gets one built from the clock: a
                                // millisecond value ending in 004321 gives omaic_4321, since the
                                // remainder drops leading zeros.
                                if (TextUtils.isEmpty(dto.getImid())) {
                                    dto.setImid("omaic_" + (System.currentTimeMillis() % 1000000L));
                                }
                                ContactPO friendEntity = new ContactPO();
                                friendEntity.copyFromContact(dto);
                                // The entity is stored first, and its fields are then passed on to
                                // the session table and the user cache.
                                mContactDao.insertContact(friendEntity);
                                sessionMsgDao.updateProfile(friendEntity.getShowName(), friendEntity.getHead(), 0, friendEntity.getImId());
                                UserCache.getInstance().refreshUserIfExist(friendEntity);
                            }
                            // A full page means there may be more to fetch
                            boolean hasNext = friendModelList.list.size() >= limit;

                            if (LogUtils.isDebug()) {
                                LogUtils.d("SyncService", NAME + ": 联系人同步，个数=>" + friendModelList.list.size());
                            }
                            if (!hasNext) {
                                if (LogUtils.isDebug()) {
                                    LogUtils.d("SyncService", NAME + ": 联系人同步结束，总个数=>" + friendModelList.total);
                                }
                            }

                            // With limit 30, a page of 30 returns true and fetches the next page,
                            // while a page of 12 returns false and ends the sync.
                            return hasNext;
                        }).subscribeOn(userRepository.transactionScheduler());
                    } else {
                        if (LogUtils.isDebug()) {
                            LogUtils.d("SyncService", NAME + ": 联系人同步，个数=>" + 0);
                            LogUtils.d("SyncService", NAME + ": 联系人同步结束，总个数=>" + friendModelList.total);
                        }
                        // An empty page writes nothing and ends paging.
                        return Single.just(false);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each new page or retry overwrites this, so stop disposes only the latest
                        // request.
                        mDisposable = d;
                    }

                    @Override
                    public void onSuccess(Boolean hasNext) {
                        // This checks the stop flag, so a stop made during a page's writes
                        // prevents the next page from being requested.
                        if (isRunning()) {
                            if (hasNext) {
                                // The next page is a fresh subscription made from this callback,
                                // not a loop, and its request runs asynchronously.
                                start(page + 1, limit);
                                count = 1;
                            } else {
                                // Setting the flag here makes isRunning report false once the
                                // whole list has been synced.
                                stop();
                            }
                        } else {
                            if (LogUtils.isDebug()) {
                                LogUtils.d("SyncService", NAME + ": 任务结束，任务已经断开不需要通知");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpResponseException) {
                            HttpResponseException httpException = (HttpResponseException) e;
                            int code = httpException.code();
                            // For these two codes the task stops before expireToken is called, so
                            // no retry or further page follows the expiry.
                            if (code == 103) {
                                TipHelper.showToast("登录已过期，请重新登录");
                                stop();
                                BaseSdkManager.getInstance().expireToken(httpException.code());
                                return;
                            } else if (code == 104) {
                                TipHelper.showToast("已在其他地方登录，请重新登录");
                                stop();
                                BaseSdkManager.getInstance().expireToken(httpException.code());
                                return;
                            }
                        }
                        // These exception types end the task without any retry.
                        if (e instanceof IllegalStateException || e instanceof SQLException) {
                            if (LogUtils.isDebug()) {
                                LogUtils.d("SyncService", NAME + ": 非网络异常，关闭同步");
                            }
                            stop();
                        } else {
                            // Any other error, such as a network failure, retries the same page
                            // while the shared counter is below 3.
                            if (count < 3) {
                                count++;
                                if (isRunning()) {
                                    if (LogUtils.isDebug()) {
                                        LogUtils.d("SyncService", NAME + ": 重试 " + count);
                                    }

                                    start(page, limit);
                                } else {
                                    if (LogUtils.isDebug()) {
                                        LogUtils.d("SyncService", NAME + ": 任务结束，任务已经断开不需要通知");
                                    }
                                }
                            } else {
                                if (LogUtils.isDebug()) {
                                    LogUtils.d("SyncService", NAME + ": 超过重试次数");
                                }
                                // Retries are used up, so the task marks itself stopped.
                                stop();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean isRunning() {
        // compareAndSet(false, false) succeeds only when the flag is false and leaves it
        // unchanged, so this is just a read of "not stopped".
        return stop.compareAndSet(false, false);
    }

    @Override
    public void stop() {
        // The local copy keeps the null check and dispose on the same reference.
        Disposable mDisposable = this.mDisposable;
        if (mDisposable != null) {
            mDisposable.dispose();
        }

        // This sets the flag to true, and a repeat call finds it already true and changes nothing.
        stop.compareAndSet(false, true);
    }
}
