/*
 * Fetches one page of up to 100 friend requests from the remote contact repository and mirrors it
 * into the local apply-friend table. The request and the sort run on IO threads. The database
 * writes run on the repository's transaction scheduler, where every row gets one shared update
 * timestamp before the DAO clears entries expired against it. The result is delivered on the
 * Android main thread: a task that still counts as running disposes itself and broadcasts a friend
 * change. Unlike the contact task, nothing starts until start is called explicitly, and running
 * state is read from the stored Disposable.
 */
package com.obvetec.sdk.im.service.sync.task;

import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.utils.RandomUtils;
import com.obvetec.sdk.im.common.im.broadcast.BroadcastSender;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ApplyFriendDao;
import com.obvetec.sdk.im.database.po.ApplyFriendPo;
import com.obvetec.sdk.im.repository.model.ApplyFriendModel;
import com.obvetec.sdk.im.repository.remote.RemoteContactRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SyncApplyFriendsTask implements ISyncTask {

    /**
     * The RandomUtils suffix lets log lines from separate instances be told apart.
     */
    private final String NAME = "SyncApplyFriendsTask " + RandomUtils.generateRandomString(6);
    private final QIMUserRepository userRepository;
    private final ApplyFriendDao mApplyFriendDao;
    private final RemoteContactRepository mRemoteFriendRepository;

    /**
     * Assigned in onSubscribe and null until then; isRunning treats null as running.
     */
    private Disposable disposable;

    public SyncApplyFriendsTask(QIMUserRepository userRepository,
                                RemoteContactRepository friendRepository) {
        mApplyFriendDao = userRepository.getDataBase().applyFriendDao();
        mRemoteFriendRepository = friendRepository;
        this.userRepository = userRepository;
        if (LogUtils.isDebug()) {
            LogUtils.d("SyncService", NAME + ": 开始同步好友申请");
        }
    }

    public void start() {

        // Only page 1 is requested, so each start call syncs at most 100 entries.
        Map<String, Object> param = new HashMap<>();
        param.put("child_user_id", "0");
        param.put("limit", 100);
        param.put("page", 1);

        mRemoteFriendRepository
                .queryApplyFriendList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(friendModelList -> {

                    if (CollectionUtils.isNotEmpty(friendModelList.list)) {
                        // Sorting ascending by creation time makes the inserts run oldest first.
                        Collections.sort(friendModelList.list, new Comparator<ApplyFriendModel>() {
                            @Override
                            public int compare(ApplyFriendModel o1, ApplyFriendModel o2) {
                                return Long.compare(o1.getCreateTime(), o2.getCreateTime());
                            }
                        });

                        return Single.fromCallable(() -> {
                            // One timestamp is shared by every row in this pass so clearAllExpire
                            // can separate fresh rows from older ones. For example, with
                            // currentTime 5000 every written row gets update time 5000, and rows
                            // still carrying an earlier time are the ones cleared.
                            long currentTime = System.currentTimeMillis();
                            for (ApplyFriendModel model : friendModelList.list) {
                                ApplyFriendPo entity = new ApplyFriendPo();
                                entity.copyFrom(model);
                                entity.setUpdateTime(currentTime);
                                mApplyFriendDao.insertOrUpdate(entity);
                            }
                            // Entries not refreshed in this pass are removed
                            mApplyFriendDao.clearAllExpire(currentTime);
                            // A Single cannot emit null, so an empty string is returned as the
                            // success value.
                            return "";
                        }).subscribeOn(userRepository.transactionScheduler());
                    } else {
                        // With an empty list, both the writes and clearAllExpire are skipped, so
                        // existing local rows are left as they are.
                        return Single.just("");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is kept so stop and isRunning can act on this
                        // subscription.
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (isRunning()) {
                            if (LogUtils.isDebug()) {
                                LogUtils.d("SyncService", NAME + ": 任务结束");
                            }

                            // Disposing before the broadcast means isRunning already reports false
                            // when receivers react to it.
                            stop();
                            BroadcastSender.sendFriendChanageBroadcast();

                        } else {
                            if (LogUtils.isDebug()) {
                                LogUtils.d("SyncService", NAME + ": 任务结束，任务已经断开不需要通知");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (LogUtils.isDebug()) {
                            LogUtils.d("SyncService", NAME + ": 任务出错");
                        }

                        // An error is only logged and ends the task; there is no retry and no
                        // broadcast.
                        stop();
                    }
                });
    }


    @Override
    public boolean isRunning() {
        // A local copy makes the null check and isDisposed read the same reference.
        Disposable disposable = this.disposable;
        // Before start subscribes, this returns true, so a task that has never started reports
        // itself as running.
        return disposable == null || !disposable.isDisposed();
    }

    @Override
    public void stop() {
        Disposable disposable = this.disposable;
        // Calling stop before a subscription exists does nothing, and a later start still
        // proceeds.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
