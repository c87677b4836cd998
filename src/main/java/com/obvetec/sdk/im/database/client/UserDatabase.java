/*
 * Per-user set of DAOs that LocalDBManager and the repository hand to callers.
 * QIMUserRepositoryImpl implements it over the Room database: each DAO comes straight from Room
 * except chat messages, which get a wrapper.
 */
package com.obvetec.sdk.im.database.client;

import com.obvetec.sdk.im.database.dao.ApplyFriendDao;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.dao.ContactDao;
import com.obvetec.sdk.im.database.dao.FileDao;
import com.obvetec.sdk.im.database.dao.GroupInfoDao;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.dao.NoticeDao;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;
import com.obvetec.sdk.im.database.dao.SyncMessageDao;

public interface UserDatabase {
    ContactDao contactDao();

    GroupMemberDao groupMemberDao();

    GroupInfoDao groupInfoDao();

    SessionMsgDao sessionMsgDao();

    SyncMessageDao syncMessageDao();

    ChatMessageV2Dao chatMessageV2Dao();

    FileDao fileDao();

    NoticeDao noticeDao();

    ApplyFriendDao applyFriendDao();
}
