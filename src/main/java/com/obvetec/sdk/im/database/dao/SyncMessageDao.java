/*
 * Declares the Room operations on the sync_message table, whose records are addressed by chat_type
 * and chat_id; SyncMessageDao_Impl carries out each statement.
 */
package com.obvetec.sdk.im.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obvetec.sdk.im.database.po.SyncMessagePO;

@Dao
public interface SyncMessageDao {

    /**
     * REPLACE removes any row that conflicts on a key or unique constraint and then writes this
     * one, so one call both inserts and updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateSyncMessage(SyncMessagePO po);

    @Query("DELETE FROM sync_message")
    void deleteAll();

    @Query("DELETE FROM sync_message WHERE chat_type=:chatType AND chat_id=:chatId")
    void deleteByChat(int chatType, String chatId);

    @Query("SELECT * FROM sync_message WHERE chat_type=:chatType AND chat_id=:chatId ")
    SyncMessagePO getSyncMessage(int chatType, String chatId);
}
