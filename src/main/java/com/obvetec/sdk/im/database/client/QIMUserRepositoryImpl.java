/*
 * Lazily builds and owns one Room database per user, named from the user id, and exposes it
 * through a UserDatabase wrapper plus RxJava schedulers built on Room's query and transaction
 * executors. The database is created by the first call to getDataBase or to any executor or
 * scheduler method, all of which go through _database. The Room instance and its wrapper are
 * assigned together inside one synchronized block. disconnect closes the Room instance.
 */
package com.obvetec.sdk.im.database.client;

import android.content.Context;

import androidx.room.Room;

import com.obvetec.sdk.im.database.dao.AppDaoDatabase;
import com.obvetec.sdk.im.database.dao.ApplyFriendDao;
import com.obvetec.sdk.im.database.dao.ChatMessageDaoImpl;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.dao.ContactDao;
import com.obvetec.sdk.im.database.dao.FileDao;
import com.obvetec.sdk.im.database.dao.GroupInfoDao;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.dao.NoticeDao;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;
import com.obvetec.sdk.im.database.dao.SyncMessageDao;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * 当前用户数据库实例
 */

public class QIMUserRepositoryImpl implements QIMUserRepository {
    /**
     * Both volatile for the double-checked initialization in _database; mUserDatabase is written
     * right after mDatabase under the same lock.
     */
    private volatile AppDaoDatabase mDatabase;
    private volatile UserDatabase mUserDatabase;
    private final String userId;
    private Scheduler queryScheduler, transactionScheduler;
    private final Context mContext;

    public QIMUserRepositoryImpl(Context context, String userId) {
        this.userId = userId;
        this.mContext = context;
    }

    @Override
    public UserDatabase getDataBase() {
        if (null != mUserDatabase) {
            return mUserDatabase;
        }
        _database();
        return mUserDatabase;
    }

    private AppDaoDatabase _database() {
        if (null != mDatabase) {
            return mDatabase;
        }
        synchronized (this) {
            if (null == mDatabase) {
                // The file name is the user id plus .db, so user 42 gets 42.db. The migration list
                // lets Room upgrade files still at version 1 or 2.
                mDatabase = Room.databaseBuilder(mContext, AppDaoDatabase.class, userId + ".db").addMigrations(UpdateDBManager.migrations()).build();
                mUserDatabase = new UserDatabaseImpl(mDatabase);
            }
            return mDatabase;
        }
    }

    @Override
    public Scheduler queryScheduler() {
        // Created on the first call and reused afterwards; it wraps Room's query executor, so
        // calling it also builds the database if needed.
        if (null == queryScheduler) {
            queryScheduler = Schedulers.from(queryExecutor());
        }
        return queryScheduler;
    }

    @Override
    public Executor queryExecutor() {
        return _database().getQueryExecutor();
    }

    @Override
    public Scheduler transactionScheduler() {
        // Same pattern as queryScheduler, built on Room's transaction executor instead.
        if (null == transactionScheduler) {
            transactionScheduler = Schedulers.from(transactionExecutor());
        }
        return transactionScheduler;
    }

    @Override
    public Executor transactionExecutor() {
        return _database().getTransactionExecutor();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Only the Room database is closed; the fields keep their references, so later calls on this
     * object reuse the same Room instance instead of building a new one.
     */
    @Override
    public void disconnect() {
        synchronized (this) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }

    private File getDataBaseFile(String userId) {
        return new File(FileManager.getUserFileDir(mContext, userId), "im.db");
    }

    /**
     * Adapts the Room database class to the UserDatabase interface. Every DAO is delegated
     * straight to Room except chatMessageV2Dao, which is wrapped.
     */
    private static class UserDatabaseImpl implements UserDatabase {
        private final AppDaoDatabase mHost;
        private volatile ChatMessageV2Dao _chatMessageV2Dao;

        public UserDatabaseImpl(AppDaoDatabase mHost) {
            this.mHost = mHost;
        }

        @Override
        public ContactDao contactDao() {
            return mHost.contactDao();
        }

        @Override
        public GroupMemberDao groupMemberDao() {
            return mHost.groupMemberDao();
        }

        @Override
        public GroupInfoDao groupInfoDao() {
            return mHost.groupInfoDao();
        }

        @Override
        public SessionMsgDao sessionMsgDao() {
            return mHost.sessionMsgDao();
        }

        @Override
        public SyncMessageDao syncMessageDao() {
            return mHost.syncMessageDao();
        }

        /**
         * Wraps Room's generated chat message DAO in ChatMessageDaoImpl once, using double-checked
         * locking on this wrapper, so all callers share one wrapper instance.
         */
        @Override
        public ChatMessageV2Dao chatMessageV2Dao() {
            if (null != _chatMessageV2Dao) {
                return _chatMessageV2Dao;
            }
            synchronized (this) {
                if (null == _chatMessageV2Dao) {
                    _chatMessageV2Dao = new ChatMessageDaoImpl(mHost.chatMessageV2Dao());
                }
            }
            return _chatMessageV2Dao;
        }

        @Override
        public FileDao fileDao() {
            return mHost.fileDao();
        }

        @Override
        public NoticeDao noticeDao() {
            return mHost.noticeDao();
        }

        @Override
        public ApplyFriendDao applyFriendDao() {
            return mHost.applyFriendDao();
        }
    }
}
