/*
 * Implements SyncMessageDao against a RoomDatabase. Writes run inside a transaction. The insert
 * binds a SyncMessagePO through a reusable insertion adapter. Each of the two deletes borrows a
 * shared prepared statement, binds its arguments and hands the statement back afterwards. The
 * single read binds a pooled query, maps the first row of the cursor back into a SyncMessagePO and
 * closes the cursor. A SyncMessageSectionConverter instance turns the sync section into its stored
 * String form and back.
 */
package com.obvetec.sdk.im.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetec.sdk.im.database.converter.SyncMessageSectionConverter;
import com.obvetec.sdk.im.database.po.SyncMessagePO;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncMessageDao_Impl implements SyncMessageDao {
    // Every method runs its statements and transactions on this database.
    private final RoomDatabase db;

    // Compiles the INSERT OR REPLACE statement once and binds each entity into it.
    private final EntityInsertionAdapter<SyncMessagePO> insertionAdapterOfSyncMessagePO;

    // Shared statements are compiled lazily and reused, so a caller must acquire one and release
    // it when done.
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement preparedStmtOfDeleteByChat;

    // Converts sync_section between the entity's value and the String stored in the column, on
    // both write and read.
    private final SyncMessageSectionConverter syncMessageSectionConverter = new SyncMessageSectionConverter();

    public SyncMessageDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfSyncMessagePO = new EntityInsertionAdapter<SyncMessagePO>(db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indices 1 to 8 used in bind below.
                return "INSERT OR REPLACE INTO `sync_message` (`id`,`chat_id`,`chat_type`,`min_seq_id`,`max_seq_id`,`sync_section`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SyncMessagePO value) {
                // Nullable id and chat_id are bound as SQL NULL when missing. The primitive fields
                // below are bound directly.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getChatId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getChatId());
                }
                stmt.bindLong(3, value.getChatType());
                stmt.bindLong(4, value.getMinSeqId());
                stmt.bindLong(5, value.getMaxSeqId());
                // The converter turns the section into the stored String, and a null result stores
                // NULL in sync_section.
                final String _tmp = syncMessageSectionConverter.sourceContentToModel(value.getSyncSection());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                stmt.bindLong(7, value.getCreatedAt());
                stmt.bindLong(8, value.getUpdatedAt());
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM sync_message";
            }
        };
        this.preparedStmtOfDeleteByChat = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM sync_message WHERE chat_type=? AND chat_id=?";
            }
        };
    }

    @Override
    public void insertOrUpdateSyncMessage(final SyncMessagePO po) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertionAdapterOfSyncMessagePO.insert(po);
            // Without this mark, endTransaction rolls the insert back, so an exception from insert
            // leaves the table unchanged.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally, so it goes
        // back to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteByChat(final int chatType, final String chatId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = preparedStmtOfDeleteByChat.acquire();
        // SQLite argument indices start at 1, so chat_type is 1 and chat_id is 2, matching the
        // order of the ? marks in the query.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, chatType);
        _argIndex = 2;
        // A null chatId binds NULL, and in SQL chat_id=NULL matches no row, so the delete then
        // removes nothing.
        if (chatId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, chatId);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfDeleteByChat.release(_stmt);
        }
    }

    @Override
    public SyncMessagePO getSyncMessage(final int chatType, final String chatId) {
        final String _sql = "SELECT * FROM sync_message WHERE chat_type=? AND chat_id=? ";
        // Takes a pooled query sized for 2 arguments, and the release in finally hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, chatType);
        _argIndex = 2;
        if (chatId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, chatId);
        }
        db.assertNotSuspendingTransaction();
        // Runs without copying the cursor and without a cancellation signal, so the cursor must be
        // closed here.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Column indexes are looked up by name, and a missing column throws before any row is
            // read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
            final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_type");
            final int _cursorIndexOfMinSeqId = CursorUtil.getColumnIndexOrThrow(_cursor, "min_seq_id");
            final int _cursorIndexOfMaxSeqId = CursorUtil.getColumnIndexOrThrow(_cursor, "max_seq_id");
            final int _cursorIndexOfSyncSection = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_section");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            final SyncMessagePO _result;
            // Only the first row is mapped. An empty result returns null, so callers must check
            // for it.
            if (_cursor.moveToFirst()) {
                _result = new SyncMessagePO();
                final Long _tmpId;
                // Nullable columns are read with an isNull check so that NULL becomes a Java null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final String _tmpChatId;
                if (_cursor.isNull(_cursorIndexOfChatId)) {
                    _tmpChatId = null;
                } else {
                    _tmpChatId = _cursor.getString(_cursorIndexOfChatId);
                }
                _result.setChatId(_tmpChatId);
                final int _tmpChatType;
                _tmpChatType = _cursor.getInt(_cursorIndexOfChatType);
                _result.setChatType(_tmpChatType);
                final long _tmpMinSeqId;
                _tmpMinSeqId = _cursor.getLong(_cursorIndexOfMinSeqId);
                _result.setMinSeqId(_tmpMinSeqId);
                final long _tmpMaxSeqId;
                _tmpMaxSeqId = _cursor.getLong(_cursorIndexOfMaxSeqId);
                _result.setMaxSeqId(_tmpMaxSeqId);
                final String _tmpSyncSection;
                if (_cursor.isNull(_cursorIndexOfSyncSection)) {
                    _tmpSyncSection = null;
                } else {
                    _tmpSyncSection = _cursor.getString(_cursorIndexOfSyncSection);
                }
                // The stored String passes through the same converter call as on write before it
                // reaches the entity.
                _result.setSyncSection(syncMessageSectionConverter.sourceContentToModel(_tmpSyncSection));
                final long _tmpCreatedAt;
                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                _result.setCreatedAt(_tmpCreatedAt);
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _result.setUpdatedAt(_tmpUpdatedAt);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query both run even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Reports that no type converters need to be supplied from outside, since this class creates
    // its own converter.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
