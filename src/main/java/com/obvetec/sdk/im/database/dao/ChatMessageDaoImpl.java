/*
 * Wraps the Room message DAO together with the file DAO, so that message rows and their file
 * records are read and written as one unit. Each read that returns whole messages passes them
 * through fullMessage, which looks up the File row by msgId and attaches it to file-bearing
 * message types. Inserts and updates write the message row first, then insert or merge the FilePO
 * it carries. Search, media lists, deletions and status resets go straight to the wrapped DAO with
 * no file lookup.
 */
package com.obvetec.sdk.im.database.dao;

import android.text.TextUtils;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.ChatMsgJoinResult;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MediaInfoPo;
import com.obvetec.sdk.im.module.chat.message.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageDaoImpl implements ChatMessageV2Dao {

    /**
     * Room DAO that runs every ChatMessage query; this class only adds file handling around its
     * results and writes.
     */
    private final ChatMessageV2Dao messageDao;
    /**
     * Fetched once in the constructor, so every file lookup and write goes to the database that
     * was current at construction.
     */
    private final FileDao fileDao;


    /**
     * LocalDBManager's user repository and its database must already be available, because the
     * file DAO is resolved here and not on each call.
     */
    public ChatMessageDaoImpl(final ChatMessageV2Dao messageDao) {
        this.messageDao = messageDao;
        fileDao = LocalDBManager.getInstance().getUserRepository().getDataBase().fileDao();
    }


    @Override
    public ChatMessageV2PO getRecentlyMessage(final int messageChatType, final String receiverId) {
        final ChatMessageV2PO chatMessageV2PO = messageDao.getRecentlyMessage(messageChatType, receiverId);
        return fullMessage(chatMessageV2PO);
    }


    @Override
    public ChatMessageV2PO getChatMessageByMsgId(String msgId) {
        return fullMessage(messageDao.getChatMessageByMsgId(msgId));
    }

    @Override
    public void deleteMessage(final int messageChatType, final String receiverId) {
        // Only sets the deleted flag on the session's rows; their File records stay in the table.
        messageDao.deleteMessage(messageChatType, receiverId);
    }


    @Override
    public List<ChatMsgJoinResult> searchChatMessageList(int messageChatType, String receiverId, String key) {
        // Rows come back without file records attached.
        return messageDao.searchChatMessageList(messageChatType, receiverId, key);
    }

    @Override
    public List<ChatMessageV2PO> getChatMessageList(final int messageChatType, final String receiverId, final int
            startPosition, final int limit) {
        List<ChatMessageV2PO> chatMessageV2PO = messageDao.getChatMessageList(messageChatType, receiverId,
                startPosition, limit);
        // A null or empty page becomes a new empty ArrayList, so callers never receive null.
        if (chatMessageV2PO == null || chatMessageV2PO.isEmpty()) {
            return new ArrayList<>();
        }
        // fullMessage changes each element in place, so the list returned is the DAO's own list. A
        // file-type message costs one extra File query.
        for (ChatMessageV2PO pm : chatMessageV2PO) {
            fullMessage(pm);
        }
        return chatMessageV2PO;
    }

    @Override
    public List<ChatMessageV2PO> getLThanListByReceiveTime(final int messageChatType, final String receiverId,
                                                           String fromMessageId, long receiveTime, int startPosition, int limit) {
        // A null anchor is replaced with an empty string because the query tests messageId !=
        // :fromMessageId, and in SQL a comparison with NULL is never true, so a null would filter
        // out every row.
        List<ChatMessageV2PO> chatMessageV2PO = messageDao.getLThanListByReceiveTime(messageChatType, receiverId,
                fromMessageId == null ? "" : fromMessageId, receiveTime, startPosition, limit);
        if (chatMessageV2PO == null || chatMessageV2PO.isEmpty()) {
            return new ArrayList<>();
        }
        for (ChatMessageV2PO pm : chatMessageV2PO) {
            fullMessage(pm);
        }
        return chatMessageV2PO;
    }

    @Override
    public List<ChatMessageV2PO> getMThanListByReceiveTime(final int messageChatType, final String receiverId,
                                                           String fromMessageId, long receiveTime, int startPosition, int limit) {
        // Same null-anchor rule as the older-page query, but rows come back oldest first.
        List<ChatMessageV2PO> chatMessageV2PO = messageDao.getMThanListByReceiveTime(messageChatType, receiverId,
                fromMessageId == null ? "" : fromMessageId, receiveTime, startPosition, limit);
        if (chatMessageV2PO == null || chatMessageV2PO.isEmpty()) {
            return new ArrayList<>();
        }
        for (ChatMessageV2PO pm : chatMessageV2PO) {
            fullMessage(pm);
        }
        return chatMessageV2PO;
    }


    @Override
    public ChatMessageV2PO getRecentlyCompleteMessage(final int messageChatType, final String receiverId) {
        // "Complete" here means the query's type = 0 filter; the newest is the one with the
        // highest id.
        return fullMessage(messageDao.getRecentlyCompleteMessage(messageChatType, receiverId));
    }

    @Override
    public ChatMessageV2PO getRecentlyCompleteMessage(int messageChatType) {
        // Searches every session of this chat type, ordered by receive_time and then id.
        return fullMessage(messageDao.getRecentlyCompleteMessage(messageChatType));
    }

    @Override
    public ChatMessageV2PO getEldestCompleteMessage(final int messageChatType, final String receiverId) {
        return fullMessage(messageDao.getEldestCompleteMessage(messageChatType, receiverId));
    }

    @Override
    public void insertChatMessage(final ChatMessageV2PO chatMessageV2PO) {
        // The message row is stored even when insertOrUpdateFilePO skips the file, for example
        // when the file has no etag.
        messageDao.insertChatMessage(chatMessageV2PO);
        insertOrUpdateFilePO(chatMessageV2PO.getFilePO());
    }

    @Override
    public void updateChatMessage(final ChatMessageV2PO chatMessageV2PO) {
        messageDao.updateChatMessage(chatMessageV2PO);
        insertOrUpdateFilePO(chatMessageV2PO.getFilePO());
    }

    @Override
    public void deleteMessage(final String imMsgId) {
        // Removes the row outright, but only when it is not already flagged deleted. Its File
        // record stays until FileDao.deleteAllUseless or deleteByMsg runs.
        messageDao.deleteMessage(imMsgId);
    }

    @Override
    public void markPlayed(String messageId, long updatedAt) {
        messageDao.markPlayed(messageId, updatedAt);
    }


    @Override
    public ChatMessageV2PO getOneMessage(final String imMsgId) {
        return fullMessage(messageDao.getOneMessage(imMsgId));
    }

    @Override
    public void resetUploadStatus() {
        messageDao.resetUploadStatus();
    }

    @Override
    public void resetSendStatus() {
        messageDao.resetSendStatus();
    }

    @Override
    public void deleteAllMessage() {
        // Also removes soft-deleted rows; the File table is left untouched.
        messageDao.deleteAllMessage();
    }

    @Override
    public void markRead(final String msgId) {
        messageDao.markRead(msgId);
    }

    @Override
    public ChatMessageV2PO getOneMessage(final long mid) {
        return fullMessage(messageDao.getOneMessage(mid));
    }


    @Override
    public void deleteAllTimeoutMsg(String[] imMsgList) {
        // Sets the deleted flag on the listed msgIds rather than removing the rows.
        messageDao.deleteAllTimeoutMsg(imMsgList);
    }

    @Override
    public int deleteAllTimeoutMsg(long outTime) {
        // Returns the number of rows removed, counting rows already flagged deleted.
        return messageDao.deleteAllTimeoutMsg(outTime);
    }

    @Override
    public int deleteAllTimeoutMsg(int sessionType, String sessionId, long outTime) {
        // The subquery chooses one msgId: the lowest-id message in the session whose sendStatus is
        // not 1 and whose timestamp is 0 or at or before outTime. Every row with that msgId is
        // removed, and the return value is the count.
        return messageDao.deleteAllTimeoutMsg(sessionType, sessionId, outTime);
    }

    @Override
    public List<MediaInfoPo> getMediaListLThanByChatId(int messageChatType, String receiverId, long id, int startPosition, int limit) {
        // Media rows are passed through without fullMessage; file type and duration come from the
        // query's join columns.
        return messageDao.getMediaListLThanByChatId(messageChatType, receiverId, id, startPosition, limit);
    }

    @Override
    public MediaInfoPo getMediaByMsgId(String msgId) {
        return messageDao.getMediaByMsgId(msgId);
    }

    @Override
    public List<MediaInfoPo> getMediaListMThanByChatId(int messageChatType, String receiverId, long id, int startPosition, int limit) {
        return messageDao.getMediaListMThanByChatId(messageChatType, receiverId, id, startPosition, limit);
    }

    @Override
    public List<MediaInfoPo> getMediaVideoListByChatId(int messageChatType, String receiverId, int startPosition, int limit) {
        return messageDao.getMediaVideoListByChatId(messageChatType, receiverId, startPosition, limit);
    }

    @Override
    public List<MediaInfoPo> getMediaFileListByChatId(int messageChatType, String receiverId, int startPosition, int limit) {
        return messageDao.getMediaFileListByChatId(messageChatType, receiverId, startPosition, limit);
    }

    /**
     * Inserts the file record, or merges it into the stored record of the same message.
     */
    private void insertOrUpdateFilePO(FilePO filePO) {
        // No record is written for a null file, a null etag or an empty msgId. An empty-string
        // etag still passes this check.
        if (filePO == null) {
            return;
        }
        if (filePO.getEtag() == null) {
            return;
        }
        if (TextUtils.isEmpty(filePO.getMsgId())) {
            return;
        }
        // Looked up by msgId alone, so each message keeps at most one file record here.
        FilePO existFilePO = fileDao.getOneFile(filePO.getMsgId());
        if (existFilePO == null) {
            // A new record gets createdAt and updatedAt from the same clock source.
            filePO.setCreatedAt(DBUtils.getCurrentTime());
            filePO.setUpdatedAt(DBUtils.getCurrentTime());
            fileDao.insertOrUpdateFile(filePO);
        } else {
            // Merge rules: url and ext are taken only when the stored value is empty, so the first
            // value wins. localPath and thumbUrl are overwritten whenever the incoming value is
            // non-empty, so the latest wins. Example: stored url "a" with incoming "b" keeps "a";
            // stored localPath "x" with incoming "y" becomes "y". The stored etag is never
            // changed.
            if (TextUtils.isEmpty(existFilePO.getUrl())) {
                existFilePO.setUrl(filePO.getUrl());
            }
            if (!TextUtils.isEmpty(filePO.getLocalPath())) {
                existFilePO.setLocalPath(filePO.getLocalPath());
            }
            if (!TextUtils.isEmpty(filePO.getThumbUrl())) {
                existFilePO.setThumbUrl(filePO.getThumbUrl());
            }
            // A negative stored duration counts as unknown and is replaced, even if the incoming
            // duration is also negative.
            if (existFilePO.getDuration() < 0) {
                existFilePO.setDuration(filePO.getDuration());
            }
            // Type 0 counts as unset.
            if (existFilePO.getType() == 0) {
                existFilePO.setType(filePO.getType());
            }
            if (TextUtils.isEmpty(existFilePO.getExt())) {
                existFilePO.setExt(filePO.getExt());
            }
            // Only updatedAt is refreshed; the original createdAt is kept.
            existFilePO.setUpdatedAt(DBUtils.getCurrentTime());
            fileDao.insertOrUpdateFile(existFilePO);
        }
    }

    /**
     * Attaches the stored file record to messages whose type carries a file.
     */
    public ChatMessageV2PO fullMessage(ChatMessageV2PO chatMessageV2PO) {
        // A null passes straight through, so callers can wrap DAO lookups that found nothing.
        if (chatMessageV2PO == null) {
            return null;
        }

        // Only these five types load a file record; any other type is returned with its FilePO
        // unchanged.
        switch (chatMessageV2PO.getMsgType()) {
            case ChatMessageType.PICTURE:
            case ChatMessageType.FILE:
            case ChatMessageType.VIDEO:
            case ChatMessageType.SOUND:
            case ChatMessageType.STICKER:
                // getOneFile may find no row, in which case FilePO is set to null and any earlier
                // value is cleared.
                FilePO filePO = fileDao.getOneFile(chatMessageV2PO.getMsgId());
                chatMessageV2PO.setFilePO(filePO);
                break;
        }

        return chatMessageV2PO;
    }
}
