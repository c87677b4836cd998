/*
 * Keeps one process-wide holder of the current user's Room-backed repository and hands out its
 * DAOs and RxJava schedulers. connect(userId) must run first: it builds a new
 * QIMUserRepositoryImpl when the user changes, closing the previous one, and keeps the existing
 * one for the same user. disconnect only clears the open flag. getUserRepository logs when it is
 * called after that or before any connect, and returns whatever repository is held, which is null
 * before the first connect. The lock field guards the repository and the connected id, while the
 * class monitor guards creation of the singleton.
 */
package com.obvetec.sdk.im.database;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.client.QIMUserRepositoryImpl;
import com.obvetec.sdk.im.database.client.UserDatabase;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.dao.ContactDao;
import com.obvetec.sdk.im.database.dao.FileDao;
import com.obvetec.sdk.im.database.dao.GroupInfoDao;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.dao.NoticeDao;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * 本地数据库
 */

public class LocalDBManager {
    private static final String TAG = "LocalDBManager";

    /**
     * Volatile so that the double-checked creation in getInstance publishes the fully constructed
     * instance to other threads.
     */
    private static volatile LocalDBManager INSTANCE;
    private final Object lock = new Object();
    private QIMUserRepository userRepository;
    private volatile boolean isOpen = false;
    private Application appContext;
    private String connectImId;

    public static LocalDBManager getInstance() {
        return getInstance(IMSdkManager.getApp());
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass. The context is reduced to its application context and cast to
     * Application.
     */
    public static LocalDBManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (LocalDBManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalDBManager((Application) context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Goes through getInstance, so calling it before any instance exists first creates one and
     * then marks it closed.
     */
    public static void release() {
        synchronized (LocalDBManager.class) {
            getInstance().disconnect();
        }
    }

    private LocalDBManager(Application context) {
        appContext = context;
    }

    /**
     * Null or empty ids throw IllegalStateException before any state changes. isOpen is set true
     * even when the same user is already connected.
     */
    public void connect(String userId) {
        synchronized (lock) {
            boolean free = TextUtils.isEmpty(userId);
            if (free) {
                throw new IllegalStateException("当前用户不存在");
            }
            this.isOpen = true;
            if (null != userRepository) {
                //数据已经连接到当前ID数据库,无需替换
                if (TextUtils.equals(userId, connectImId)) {
                    LogUtils.d(TAG, "用户:" + connectImId + "已连接数据库，不需要在连接");
                    return;
                }
                //数据库已经存在
                LogUtils.d(TAG, "用户:" + connectImId + "关闭旧数据库");
                // The previous user's database is closed before the new repository replaces it, so
                // DAOs fetched earlier for that user belong to a closed database.
                userRepository.disconnect();
            }
            // Nothing is opened here; the new repository builds its Room database lazily on the
            // first DAO, executor or scheduler request.
            this.userRepository = new QIMUserRepositoryImpl(appContext, userId);
            this.connectImId = userId;
            LogUtils.d(TAG, "用户:" + connectImId + "已连接到数据库");
        }
    }

    public void disconnect() {
        synchronized (lock) {
            isOpen = false;
        }
    }

    /**
     * Both schedulers wrap the current user's Room executors, so the ones returned change after
     * connect switches users.
     */
    public static Scheduler databaseScheduler() {
        return getInstance().getUserRepository().transactionScheduler();
    }

    public static Scheduler queryScheduler() {
        return getInstance().getUserRepository().queryScheduler();
    }


    public ContactDao contactDao() {
        return getAppDaoDatabase().contactDao();
    }

    public GroupMemberDao groupMemberDao() {
        return getAppDaoDatabase().groupMemberDao();
    }

    public GroupInfoDao groupInfoDao() {
        return getAppDaoDatabase().groupInfoDao();
    }

    public NoticeDao noticeDao() {
        return getAppDaoDatabase().noticeDao();
    }

    public SessionMsgDao sessionMsgDao() {
        return getAppDaoDatabase().sessionMsgDao();
    }

    public ChatMessageV2Dao chatMessageV2Dao() {
        return getAppDaoDatabase().chatMessageV2Dao();
    }

    public FileDao fileDao() {
        return getAppDaoDatabase().fileDao();
    }


    private UserDatabase getAppDaoDatabase() {
        return getUserRepository().getDataBase();
    }


    /**
     * The closed check reads isOpen outside the lock and only logs; it never blocks or throws.
     */
    public QIMUserRepository getUserRepository() {
        if (!isOpen) {
            LogUtils.d(TAG, "数据库已经处于关闭状态，但是仍然有线程在调用，这里做检测");
        }
        synchronized (lock) {
            if (null == userRepository) {
                LogUtils.d(TAG, "数据库未连接");
            }
            return userRepository;
        }
    }
}
