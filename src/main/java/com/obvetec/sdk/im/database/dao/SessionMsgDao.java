/*
 * Declares Room queries over the tim_message_session table, where each conversation is addressed
 * by chat_type plus chat_id. Reads filter on updatedAt to split rows into sets. Updates patch a
 * few columns for one conversation and return how many rows changed. Bulk deletes prune
 * conversations whose chat_id has no matching tim_contact row. The list queries share one
 * ordering, and getSessionListLiveData gives observers a list that Room re-queries when the table
 * changes.
 */
package com.obvetec.sdk.im.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.obvetec.sdk.im.database.po.SessionMsgPo;

import java.util.List;

@Dao
public interface SessionMsgDao extends BaseColumnDao<SessionMsgPo> {
    /**
     * Returns only rows with updatedAt above zero. In SQL the desc binds only to chat_time, so
     * rows sort by top_chat_time ascending first. Within equal top_chat_time values, the newest
     * chat_time comes first. The other list queries share this ordering.
     */
    @Query("select *from tim_message_session where  updatedAt>0 order by top_chat_time,chat_time desc")
    List<SessionMsgPo> getSessionMsgList();

    /**
     * Matches updatedAt strictly greater than the argument and keeps the first 20 rows of the
     * shared ordering. For example, passing 0 returns at most 20 of the rows getSessionMsgList
     * would return, in its order.
     */
    @Query("select *from tim_message_session where updatedAt>:updatedAt order by top_chat_time,chat_time desc LIMIT 20")
    List<SessionMsgPo> getSessionMsgListAfterUpdatedAt(long updatedAt);

    /**
     * Exact match on updatedAt, so passing 0 selects the rows with updatedAt exactly zero that
     * getSessionMsgList leaves out.
     */
    @Query("select *from tim_message_session where updatedAt=:updatedAt order by top_chat_time,chat_time desc")
    List<SessionMsgPo> getSessionMsgListNoUpdate(long updatedAt);

    /**
     * Room maps the first matching row and returns null when none matches. Rows with updatedAt of
     * zero or below are not found here.
     */
    @Query("select *from tim_message_session where chat_type=:chatType and chat_id=:chatId and updatedAt>0 order by top_chat_time,chat_time desc")
    SessionMsgPo getSessionPo(int chatType, String chatId);

    @Query("select *from tim_message_session where Id=:id")
    SessionMsgPo getSessionPo(long id);

    /**
     * `key` is backquoted so SQLite reads it as the column name.
     */
    @Query("select *from tim_message_session where `key`=:key order by top_chat_time,chat_time desc")
    List<SessionMsgPo> querySessionListByKey(String key);

    /**
     * Same lookup as getSessionPo(int, String) without the updatedAt filter, so it also returns
     * rows whose updatedAt is zero or negative.
     */
    @Query("select *from tim_message_session where chat_type=:chatType and chat_id=:chatId order by top_chat_time,chat_time desc")
    SessionMsgPo getSoftSessionPo(int chatType, String chatId);

    /**
     * Adds unread_count only over rows with status below 2 and remind_type 0. SQL SUM yields NULL
     * when no row qualifies.
     */
    @Query("select sum(unread_count) as unReadCountTotal from tim_message_session where status<2 and remind_type=0")
    int getUnReadCountTotal();

    /**
     * Each update returns the number of rows changed, so 0 means no session matched the chat_type
     * and chat_id pair.
     */
    @Query("update tim_message_session set avatar=:avatar where chat_type=:chatType and chat_id=:chatId")
    int updateAvatar(String avatar, int chatType, String chatId);

    @Query("update tim_message_session set profile=:name,avatar=:avatar where chat_type=:chatType and chat_id=:chatId")
    int updateProfile(String name, String avatar, int chatType, String chatId);

    @Query("update tim_message_session set remind_type=:remindType where chat_type=:chatType and chat_id=:chatId")
    int updateRemindType(int remindType, int chatType, String chatId);

    @Query("update tim_message_session set status=:status where chat_type=:chatType and chat_id=:chatId")
    int updateChatStatus(int status, int chatType, String chatId);

    /**
     * Also requires the row Id, so only that one row gets the new top_chat_time even if several
     * rows share the chat.
     */
    @Query("update tim_message_session set top_chat_time =:topChatTime where chat_type=:chatType and chat_id=:chatId and Id = :id")
    int updateTopChatTime(long topChatTime, int chatType, String chatId, long id);

    @Query("update tim_message_session set chat_time=:chatTime where chat_type=:chatType and chat_id=:chatId")
    int updateChatTime(long chatTime, int chatType, String chatId);

    @Query("update tim_message_session set unread_count=:unReadCount,read_status=:readStatus where chat_type=:chatType and chat_id=:chatId")
    int updateUnReadCount(int unReadCount, int readStatus, int chatType, String chatId);

    @Query("update tim_message_session set " +
            "last_msg=:lastMsg,msg_type=:msgType where chat_type=:chatType and chat_id=:chatId")
    int updateLastChatMsg(String lastMsg, int msgType, int chatType, String chatId);

    /**
     * Overload of the unread-count update that also stamps updatedAt in the same statement.
     */
    @Query("update tim_message_session set unread_count=:unReadCount," +
            "read_status=:readStatus,updatedAt=:updatedAt where chat_type=:chatType and chat_id=:chatId")
    int updateUnReadCount(int unReadCount, int readStatus, int chatType, String chatId, long updatedAt);

    /**
     * Resets unread state only and keeps last_msg and msg_type, unlike the two bulk clears below.
     */
    @Query("update tim_message_session set unread_count=0,read_status=1 where chat_type=:chatType and chat_id=:chatId")
    int clearSessionChat(int chatType, String chatId);

    @Query("update tim_message_session set last_msg='',msg_type=0,unread_count=0,read_status=1 where `from`=''")
    int clearSessionChatByMsgId();

    /**
     * Same as clearSessionChatByMsgId, but skips rows with a non-zero top_chat_time and leaves
     * their last message in place.
     */
    @Query("update tim_message_session set last_msg='',msg_type=0,unread_count=0,read_status=1 where `from`='' and top_chat_time == 0")
    int clearSessionChatByMsgIdHasTopTime();

    @Query("delete from tim_message_session where Id=:id")
    int deleteById(long id);

    @Query("delete from tim_message_session where chat_type=:chatType and chat_id=:chatId")
    int deleteByChatId(int chatType, String chatId);

    /**
     * Removes sessions of chat_type 0 or 100 whose chat_id is absent from tim_contact rows that
     * have provide_type 1 or 2 and updatedAt above zero. Other chat types are never touched.
     */
    @Query("delete from tim_message_session where chat_id not in (SELECT DISTINCT chat_id FROM tim_contact WHERE (provide_type =1 or provide_type=2) and updatedAt >0) and (chat_type == 0 or chat_type == 100)")
    int deleteAllNotConfig();

    /**
     * Stricter than deleteAllNotConfig: the contact must also have deleteStatus 0, so sessions
     * whose contact is marked deleted are removed too.
     */
    @Query("delete from tim_message_session where chat_id not in (SELECT DISTINCT chat_id FROM tim_contact WHERE (provide_type =1 or provide_type=2) and updatedAt >0 and deleteStatus =0) and (chat_type == 0 or chat_type == 100)")
    int deleteAllSaveConfig();

    @Query("delete from tim_message_session")
    int deleteAll();

    /**
     * Lists the columns explicitly, with `from` and `key` backquoted. Room re-runs the query and
     * emits a new list to active observers whenever tim_message_session changes.
     */
    @Query("SELECT Id,status,chat_time,top_chat_time,chat_id,name,avatar,msg_type,msg_sign,from_id,chat_type,read_status,`from`,file_url,last_msg,unread_count,createdAt,updatedAt,`key`,syncStatus,remind_type from tim_message_session order by top_chat_time,chat_time desc")
    LiveData<List<SessionMsgPo>> getSessionListLiveData();

    @Query("select remind_type from tim_message_session where chat_type=:chatType and chat_id=:chatId")
    int getSessionRemindType(int chatType, String chatId);

    @Query("select *from tim_message_session where Id=:serverId")
    SessionMsgPo getSessionPoByServerId(String serverId);
}
