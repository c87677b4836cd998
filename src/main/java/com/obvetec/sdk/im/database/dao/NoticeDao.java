package com.obvetec.sdk.im.database.dao;

import androidx.room.Dao;

/**
 * Notices are not stored in this database yet; the DAO is only handed out by UserDatabase.
 */
@Dao
public interface NoticeDao {
}
