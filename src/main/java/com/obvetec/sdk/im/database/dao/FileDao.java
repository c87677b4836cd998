/*
 * Room DAO for the File table, which holds file records keyed by the msgId of their message. Bulk
 * deletes pick rows through subqueries on ChatMessage, so they must run while the related message
 * rows still exist. Writes use REPLACE, which serves as both insert and update.
 */
package com.obvetec.sdk.im.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obvetec.sdk.im.database.po.FilePO;

@Dao
public interface FileDao {

    @Query("SELECT * FROM File WHERE msgId = :msgId LIMIT 1")
    FilePO getOneFile(String msgId);

    /**
     * Removes the file records of messages with id below seqId. Run it before those messages are
     * removed, since the subquery reads ChatMessage.
     */
    @Query("DELETE FROM File WHERE msgId in (select msgId FROM ChatMessage WHERE id < :seqId)")
    void deleteAllByMsgIdList(long seqId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateFile(FilePO filePO);

    @Query("DELETE FROM File")
    void deleteAll();

    /**
     * Returns the number of rows changed, which is 0 when the message has no file record.
     */
    @Query("UPDATE File SET file_local_path = :localPath WHERE msgId = :msgId")
    int updateLocalPathByMsgId(String msgId, String localPath);

    @Query("UPDATE File SET file_local_path = :localPath , thumb_local_path = :thumbPath  WHERE msgId = :msgId")
    int updateLocalPathByMsgId(String msgId, String localPath, String thumbPath);

    /**
     * Finds the session's files through ChatMessage, so it must run while those message rows are
     * still in the table. Soft-deleted rows still count.
     */
    @Query("DELETE FROM File WHERE msgId in (select msgId FROM ChatMessage WHERE receiverId = :receiverId AND " +
            "receiverType = :sessionType)")
    void deleteFileInMessageByChat(int sessionType, String receiverId);

    @Query("DELETE FROM File WHERE msgId = :msgId")
    void deleteByMsg(String msgId);

    /**
     * Removes file records that no longer belong to any message.
     */
    @Query("DELETE FROM File WHERE msgId NOT IN (SELECT msgId FROM ChatMessage)")
    void deleteAllUseless();
}
