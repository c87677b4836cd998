package com.obvetec.sdk.im.database.dao;

import androidx.room.RoomDatabase;

import com.obvetec.sdk.im.database.client.UserDatabase;

/**
 * User database
 */
public abstract class AppDaoDatabase extends RoomDatabase implements UserDatabase {
    /**
     * Room supplies each DAO implementation. Overriding here ties them to UserDatabase, so callers
     * holding that interface get the same Room-backed DAOs.
     */
    @Override
    public abstract ApplyFriendDao applyFriendDao();

    @Override
    public abstract ChatMessageV2Dao chatMessageV2Dao();

    @Override
    public abstract ContactDao contactDao();

    @Override
    public abstract FileDao fileDao();

    @Override
    public abstract GroupInfoDao groupInfoDao();

    @Override
    public abstract GroupMemberDao groupMemberDao();

    @Override
    public abstract NoticeDao noticeDao();

    @Override
    public abstract SessionMsgDao sessionMsgDao();

    @Override
    public abstract SyncMessageDao syncMessageDao();
}
