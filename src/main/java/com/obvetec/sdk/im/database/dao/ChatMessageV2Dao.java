/*
 * Room DAO over the ChatMessage table, with media queries that join the File table on msgId and
 * etag. A session is identified by receiverType and receiverId. Most queries honour a soft-delete
 * flag (deleted = 0), while some deletes and resets act on every row. Paged queries use SQLite's
 * LIMIT offset,count form.
 */
package com.obvetec.sdk.im.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.ChatMsgJoinResult;
import com.obvetec.sdk.im.database.po.MediaInfoPo;

import java.util.List;

@Dao
public interface ChatMessageV2Dao {


    /**
     * "Most recent" means the highest insertion id, not the latest receive_time.
     */
    @Query("SELECT * FROM ChatMessage WHERE receiverType = :messageChatType AND receiverId = :receiverId AND deleted " +
            "= 0 " + "ORDER BY id DESC limit 1")
    ChatMessageV2PO getRecentlyMessage(int messageChatType, String receiverId);

    /**
     * Soft delete: the rows stay and are only flagged.
     */
    @Query("UPDATE ChatMessage SET deleted = 1 WHERE receiverType = :messageChatType AND receiverId = :receiverId AND " +
            "deleted = 0")
    void deleteMessage(int messageChatType, String receiverId);

    /**
     * Matches text messages whose text contains the key, in sessions where the id appears as
     * either receiverId or senderId. GROUP BY reduces the matches to one row per session, and for
     * grouped bare columns SQLite picks any one of the matching rows. The characters % and _ in
     * the key act as wildcards.
     */
    @Query("SELECT b.* FROM ChatMessage AS b  WHERE msg_type = '2' AND (text LIKE '%'||:content||'%') AND (receiverId" +
            " =:receiverId OR senderId=:receiverId) AND receiverType = :chatType AND deleted = 0 GROUP BY receiverId," +
            "receiverType ORDER BY b.receive_time DESC, b.id DESC")
    List<ChatMsgJoinResult> searchChatMessageList(int chatType, String receiverId, String content);

    /**
     * Offset comes first, then count. For example, startPosition 20 and limit 20 return the 21st
     * to 40th newest rows.
     */
    @Query("SELECT * FROM ChatMessage WHERE  receiverType = :sessionType AND receiverId = :sessionId AND deleted = 0 " +
            "ORDER BY receive_time DESC, id DESC LIMIT :startPosition,:limit")
    List<ChatMessageV2PO> getChatMessageList(int sessionType, String sessionId, int startPosition, int limit);


    /**
     * Older page: rows with the same receive_time as the anchor are included, and only the anchor
     * message itself is excluded. Newest first.
     */
    @Query("SELECT * FROM ChatMessage WHERE  receiverType = :sessionType AND receiverId = :sessionId AND receive_time <=" +
            " :receiveTime and messageId!=:fromMessageId AND deleted = 0 ORDER BY receive_time DESC, id DESC LIMIT :startPosition,:limit")
    List<ChatMessageV2PO> getLThanListByReceiveTime(int sessionType, String sessionId, String fromMessageId,
                                                    long receiveTime, int startPosition, int limit);

    /**
     * Rows at or after the anchor time, oldest first, so a page holds the ones nearest the anchor.
     */
    @Query("SELECT * FROM ChatMessage WHERE  receiverType = :sessionType AND receiverId = :sessionId AND receive_time >=" +
            " :receiveTime and messageId!=:fromMessageId AND deleted = 0 ORDER BY receive_time ASC, id ASC LIMIT :startPosition,:limit")
    List<ChatMessageV2PO> getMThanListByReceiveTime(int sessionType, String sessionId, String fromMessageId, long receiveTime, int startPosition, int limit);

    /**
     * Same lookup as getOneMessage(String).
     */
    @Query("SELECT * FROM ChatMessage WHERE msgId = :imMsgId AND deleted = 0 LIMIT 1")
    ChatMessageV2PO getChatMessageByMsgId(String imMsgId);

    /**
     * Only rows with type 0 qualify. The newest is the highest id.
     */
    @Query("SELECT * FROM ChatMessage WHERE receiverType = :messageChatType AND receiverId = :receiverId AND type= 0 " +
            "AND deleted = 0 ORDER BY id DESC limit 1")
    ChatMessageV2PO getRecentlyCompleteMessage(int messageChatType, String receiverId);

    @Query("SELECT * FROM ChatMessage WHERE receiverType = :messageChatType AND type= 0 AND deleted = 0 " +
            "ORDER BY receive_time DESC, id DESC limit 1")
    ChatMessageV2PO getRecentlyCompleteMessage(int messageChatType);

    /**
     * Oldest here means the lowest id.
     */
    @Query("SELECT * FROM ChatMessage WHERE receiverType = :messageChatType AND receiverId = :receiverId AND type= 0 " +
            "AND deleted = 0 ORDER BY id LIMIT 1")
    ChatMessageV2PO getEldestCompleteMessage(int messageChatType, String receiverId);

    /**
     * A row that conflicts on a unique key is removed and replaced by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChatMessage(ChatMessageV2PO chatMessageV2PO);

    /**
     * Matches the stored row by primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateChatMessage(ChatMessageV2PO chatMessageV2PO);

    /**
     * Hard delete, but only of rows not already flagged deleted.
     */
    @Query("DELETE FROM ChatMessage WHERE msgId = :imMsgId AND deleted = 0")
    void deleteMessage(String imMsgId);

    /**
     * The caller supplies updatedAt.
     */
    @Query("UPDATE ChatMessage SET is_played = 1, updatedAt=:updatedAt WHERE msgId = :messageId AND deleted = 0")
    void markPlayed(String messageId, long updatedAt);

    @Query("SELECT * FROM ChatMessage WHERE msgId = :imMsgId AND deleted = 0 LIMIT 1")
    ChatMessageV2PO getOneMessage(String imMsgId);

    /**
     * Applies to every row, soft-deleted ones included.
     */
    @Query("UPDATE ChatMessage SET uploadStatus = 0")
    void resetUploadStatus();

    @Query("UPDATE ChatMessage SET sendStatus = 0")
    void resetSendStatus();

    @Query("DELETE FROM ChatMessage")
    void deleteAllMessage();

    /**
     * The is_read != 1 check makes repeated calls change no rows.
     */
    @Query("UPDATE ChatMessage SET is_read = 1 WHERE msgId = :msgId AND is_read!=1 AND deleted = 0")
    void markRead(String msgId);

    /**
     * Looks up by primary id and ignores the deleted flag.
     */
    @Query("SELECT * FROM ChatMessage WHERE id = :mid LIMIT 1")
    ChatMessageV2PO getOneMessage(long mid);


    @Query("UPDATE ChatMessage SET deleted = 1 WHERE msgId in (:msgIdList)")
    void deleteAllTimeoutMsg(String[] msgIdList);


    /**
     * Hard delete by timestamp across all sessions, ignoring the deleted flag. Returns the count
     * removed.
     */
    @Query("DELETE FROM ChatMessage WHERE timestamp <= :outTime")
    int deleteAllTimeoutMsg(long outTime);

    /**
     * The subquery yields at most one msgId, the lowest id that matches, and = then removes every
     * row carrying that msgId.
     */
    @Query("DELETE FROM ChatMessage WHERE msgId  = (SELECT msgId FROM ChatMessage WHERE sendStatus != 1 AND(timestamp" +
            " = 0 OR timestamp <= :outTime) AND receiverType = :sessionType AND receiverId = :sessionId ORDER BY id LIMIT 1)")
    int deleteAllTimeoutMsg(int sessionType, String sessionId, long outTime);

    /**
     * The comma join is an inner join, so a media message appears only if a File row matches both
     * its msgId and its etag. Only ids below the anchor are included, newest first.
     */
    @Query("SELECT b.*,a.file_type,a.file_duration FROM ChatMessage AS b,File AS a WHERE b.receiverType = " +
            ":messageChatType AND b.receiverId = :receiverId AND (b.msg_type = '3' OR b.msg_type = '4') AND b.id < :id " +
            "AND (a.msgId = b.msgId AND a.file_etag = b.etag) AND b.deleted = 0 ORDER BY b.id DESC LIMIT :startPosition,:limit")
    List<MediaInfoPo> getMediaListLThanByChatId(int messageChatType, String receiverId, long id, int startPosition,
                                                int limit);

    /**
     * Reads message columns only, with no File join.
     */
    @Query("SELECT b.* FROM ChatMessage AS b WHERE (b.msg_type = 3 OR b.msg_type  = 4) AND b.msgId=:msgId AND b.deleted = 0")
    MediaInfoPo getMediaByMsgId(String msgId);

    /**
     * Rows above the anchor, but still sorted newest first. With anchor 100 and limit 10, ids 101
     * to 200 give 200 down to 191, not 101 to 110.
     */
    @Query("SELECT b.*,a.file_type,a.file_duration FROM ChatMessage AS b,File AS a WHERE b.receiverType = " +
            ":messageChatType AND b.receiverId = :receiverId AND (b.msg_type = '3' OR b.msg_type = '4') AND b.id > :id " +
            "AND (a.msgId = b.msgId AND a.file_etag = b.etag) AND b.deleted = 0 ORDER BY b.id DESC LIMIT :startPosition,:limit")
    List<MediaInfoPo> getMediaListMThanByChatId(int messageChatType, String receiverId, long id, int startPosition,
                                                int limit);

    /**
     * Video variant of the inner join, msg_type '3' only.
     */
    @Query("SELECT b.*,a.file_type,a.file_duration FROM ChatMessage AS b,File AS a WHERE b.receiverType = " +
            ":messageChatType AND b.receiverId = :receiverId AND b.msg_type = '3' AND (a.msgId = b.msgId AND a" +
            ".file_etag = b" + ".etag) AND b.deleted = 0 ORDER BY b.id DESC LIMIT :startPosition,:limit")
    List<MediaInfoPo> getMediaVideoListByChatId(int messageChatType, String receiverId, int startPosition, int limit);

    /**
     * The LEFT JOIN keeps a msg_type '2' row without a matching File row only when its type is
     * '1'.
     */
    @Query("SELECT b.*,a.file_type,a.file_duration FROM ChatMessage AS b LEFT JOIN File AS a ON a.msgId = b.msgId AND " +
            "a.file_etag = b.etag WHERE b.receiverType = :messageChatType AND b.receiverId = :receiverId AND b.msg_type = '2' " +
            "AND (a.msgId IS NOT NULL OR b.type = '1')" + " AND b.deleted = 0 ORDER BY b.id DESC LIMIT :startPosition,:limit")
    List<MediaInfoPo> getMediaFileListByChatId(int messageChatType, String receiverId, int startPosition, int limit);


}
