/*
 * Runs background data sync through a lazily created singleton. sync takes a bit mask of FLAG_
 * values and creates a task for each set bit, skipping any kind whose previous task is still
 * running. syncGroup instead stops the current group task and starts a fresh one. Both methods
 * lock the instance and return without work when LocalDBManager has no user repository. stop halts
 * whichever tasks exist.
 */
package com.obvetec.sdk.im.service.sync;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.module.group.entity.QIMReadyResult;
import com.obvetec.sdk.im.repository.SdkRepositoryFactory;
import com.obvetec.sdk.im.service.sync.task.ISyncTask;
import com.obvetec.sdk.im.service.sync.task.SyncApplyFriendsTask;
import com.obvetec.sdk.im.service.sync.task.SyncContactTask;
import com.obvetec.sdk.im.service.sync.task.SyncGroupTask;

/**
 * 数据同步相关
 */
public class SyncService {
    public static final String TAG = "SyncService";

    /**
     * Flags are combined with a bitwise or. For example, FLAG_CONTACT | FLAG_FRIEND_APPLY equals
     * 0x03 and requests both kinds of sync.
     */
    public static int FLAG_CONTACT = 0x01;
    public static int FLAG_FRIEND_APPLY = 0x01<<1;

    private static volatile SyncService INSTANCE;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static SyncService getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (SyncService.class) {
            if (INSTANCE == null) {
                INSTANCE = new SyncService();
            }
            return INSTANCE;
        }
    }

    /**
     * Holds the current task of each kind. isRunning reads these fields to skip duplicate
     * requests, and each is replaced when a new task is made.
     */
    private volatile SyncContactTask mContactTask;
    private volatile SyncApplyFriendsTask mApplyFriendsTask;
    private volatile SyncGroupTask syncGroupTask;

    private SyncService() {
    }

    /**
     * 开始同步，
     */
    public void sync(int flag) {
        synchronized (this) {
            QIMUserRepository userRep = LocalDBManager.getInstance().getUserRepository();
            if (userRep == null) return;

            // Each bit is tested on its own, so a flag of 0x02 syncs friend applications only.
            if ((flag & FLAG_CONTACT) == FLAG_CONTACT) {
                synContact(userRep);
            }
            if ((flag & FLAG_FRIEND_APPLY) == FLAG_FRIEND_APPLY) {
                syncApplyFriendTask(userRep);
            }

        }
    }

    public void stop() {

        synchronized (this) {
            stop(mContactTask);
            stop(syncGroupTask);
            stop(mApplyFriendsTask);
            mContactTask = null;
            syncGroupTask = null;
        }
    }

    /**
     * 同步联系人
     */
    private void synContact(QIMUserRepository userRep) {
        // While the previous task is still running, a new request is dropped, not queued.
        if (isRunning(mContactTask)) {
            if (LogUtils.isDebug()) {
                LogUtils.d(TAG, "联系人同步正在运行，忽略");
            }
            return;
        }
        mContactTask = new SyncContactTask(userRep,
                SdkRepositoryFactory.getInstance().getRemoteContactRepository());
    }


    /**
     * 主动请求新的朋友申请
     */
    private void syncApplyFriendTask(QIMUserRepository userRep) {
        if (isRunning(mApplyFriendsTask)) {
            LogUtils.d(TAG, "好友申请同步正在运行，忽略");
            return;
        }
        mApplyFriendsTask = new SyncApplyFriendsTask(userRep,
                SdkRepositoryFactory.getInstance().getRemoteContactRepository());
        mApplyFriendsTask.start();
    }

    /**
     * 群数据同步
     */
    public void syncGroup(QIMReadyResult result
    ) {
        synchronized (this) {
            QIMUserRepository userRep = LocalDBManager.getInstance().getUserRepository();
            if (userRep == null) return;
            // Unlike contacts and friend applications, a newer group sync replaces a running one
            // instead of being ignored.
            stop(syncGroupTask);

            syncGroupTask = new SyncGroupTask(userRep, result
            );
            syncGroupTask.startSync();
        }
    }


    /**
     * A task that was never created counts as not running.
     */
    private static boolean isRunning(ISyncTask task) {
        return task != null && task.isRunning();
    }

    /**
     * Accepts null, so stop can be called on kinds that were never synced.
     */
    private static void stop(ISyncTask task) {
        if (task != null) {
            task.stop();
        }
    }
}
