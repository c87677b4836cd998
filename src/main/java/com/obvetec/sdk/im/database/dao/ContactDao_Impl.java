/*
 * Keeps a local SQLite contact table in step with ContactPO objects through Room, turning objects
 * into rows and rows back into objects. Writes use one insert adapter, one update adapter and four
 * reusable single-statement updates or deletes, all built in the constructor against the same
 * RoomDatabase. Each write runs in its own transaction, which rolls back if the statement throws.
 * Reads bind their arguments into a pooled query, walk the cursor and copy sixteen columns per row
 * into a new object, then close the cursor and return the query to the pool. One read joins group
 * membership to tag each contact with a group id, and another returns LiveData that reruns its
 * query whenever the contact table changes.
 */
package com.obvetec.sdk.im.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupContactPO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ContactDao over one RoomDatabase. The adapters and shared statements made in the
 * constructor live as long as this object, so every call on the same instance reuses them.
 */
public final class ContactDao_Impl implements ContactDao {
  /**
   * Every statement and query here runs against this database. It also owns the transactions
   * opened by the write methods and the invalidation tracker behind the LiveData query.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole ContactPO as one row with INSERT OR REPLACE. An insert that collides with an
   * existing key or unique value deletes the old row and stores the new one instead of failing.
   */
  private final EntityInsertionAdapter<ContactPO> __insertionAdapterOfContactPO;

  /**
   * Rewrites every column of the row whose id equals the object's id. Both update methods use it
   * and return the row count it reports.
   */
  private final EntityDeletionOrUpdateAdapter<ContactPO> __updateAdapterOfContactPO;

  /**
   * Shared statements compile their SQL on the first acquire and are handed out again afterwards.
   * Each caller must release the statement after executing it, so the next call can reuse it
   * instead of compiling a fresh one.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncByImId;

  /**
   * Sets only the remark column for rows matching one id and leaves the other fifteen columns
   * untouched.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRemarkById;

  /**
   * Sets only the introduction column for rows matching one id, in the same pattern as the remark
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIntroductionById;

  /**
   * Removes rows by im_id rather than by id, so every row sharing that im_id is deleted in one
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByImid;

  /**
   * Builds every write statement up front but does not touch the database yet. Each adapter and
   * shared statement compiles its SQL only when it is first used.
   */
  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactPO = new EntityInsertionAdapter<ContactPO>(__db) {
      @Override
      public String createQuery() {
        // The sixteen column names and sixteen placeholders must stay in the same order as the
        // bind calls below. Binding is purely positional, starting at 1.
        return "INSERT OR REPLACE INTO `contact` (`id`,`remark`,`head`,`nickname`,`im_id`,`is_friend`,`is_dislike`,`mobile`,`introduction`,`updated_at`,`show_id`,`sync_status`,`im_create_time`,`im_update_time`,`delete_status`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactPO value) {
        // Id is a nullable Long, bound at position 1, the id column. A null id goes in as SQL
        // NULL; otherwise its long value is bound.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Remark, head, nickname and im_id are optional text. Each is written as NULL when its
        // getter returns null and as the string otherwise.
        if (value.getRemark() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemark());
        }
        if (value.getHead() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHead());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickname());
        }
        if (value.getImId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImId());
        }
        // Booleans are stored as integers, true as 1 and false as 0. This matches the nonzero test
        // used when rows are read back.
        final int _tmp;
        _tmp = value.isFriend() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDislike() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // Mobile and introduction follow the same null-to-NULL rule as the earlier text fields, at
        // positions 8 and 9.
        if (value.getMobile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMobile());
        }
        if (value.getIntroduction() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIntroduction());
        }
        // Bound with no null check, unlike the text fields. Position 10 is updated_at.
        stmt.bindLong(10, value.getUpdatedAt());
        // Show_id sits at position 11, between the two groups of numeric columns. A null show id
        // is stored as NULL.
        if (value.getShowId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getShowId());
        }
        // Positions 12 to 16 follow the column order of the INSERT text: sync_status,
        // im_create_time, im_update_time, delete_status and update_time.
        stmt.bindLong(12, value.getSyncStatus());
        stmt.bindLong(13, value.getImCreateTime());
        stmt.bindLong(14, value.getImUpdateTime());
        // Delete_status is written as the object holds it. The reads below that filter on
        // delete_status=0 leave out any row stored with another value.
        stmt.bindLong(15, value.getDeleteStatus());
        stmt.bindLong(16, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfContactPO = new EntityDeletionOrUpdateAdapter<ContactPO>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values collide with another row's unique key,
        // SQLite deletes that other row instead of aborting. Parameter 1 sets id itself, and
        // parameter 17 picks which row changes.
        return "UPDATE OR REPLACE `contact` SET `id` = ?,`remark` = ?,`head` = ?,`nickname` = ?,`im_id` = ?,`is_friend` = ?,`is_dislike` = ?,`mobile` = ?,`introduction` = ?,`updated_at` = ?,`show_id` = ?,`sync_status` = ?,`im_create_time` = ?,`im_update_time` = ?,`delete_status` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactPO value) {
        // Positions 1 to 16 are bound exactly as in the insert adapter. Keeping both bind blocks
        // in step with their column lists keeps inserts and updates writing the same layout.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemark());
        }
        if (value.getHead() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHead());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNickname());
        }
        if (value.getImId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImId());
        }
        // Same 1/0 encoding as the insert adapter, so an updated flag reads back with the same
        // meaning.
        final int _tmp;
        _tmp = value.isFriend() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDislike() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        if (value.getMobile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMobile());
        }
        if (value.getIntroduction() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIntroduction());
        }
        stmt.bindLong(10, value.getUpdatedAt());
        if (value.getShowId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getShowId());
        }
        stmt.bindLong(12, value.getSyncStatus());
        stmt.bindLong(13, value.getImCreateTime());
        stmt.bindLong(14, value.getImUpdateTime());
        stmt.bindLong(15, value.getDeleteStatus());
        stmt.bindLong(16, value.getUpdateTime());
        // The WHERE key is the object's own id again, so the row keeps its id. With a null id, the
        // test id = NULL matches no row and handle reports 0.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getId());
        }
      }
    };
    // Each shared statement below carries its own SQL. It is compiled on its first acquire and
    // then kept for later calls on this DAO.
    this.__preparedStmtOfUpdateSyncByImId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes sync_status on every row whose im_id equals the second argument. The caller gets
        // back only the count of changed rows.
        final String _query = "UPDATE contact set sync_status =? where im_id=? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRemarkById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact set remark =? where id=? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIntroductionById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE contact set introduction =? where id=? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByImid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contact WHERE im_id=?";
        return _query;
      }
    };
  }

  /**
   * Stores one contact and replaces any row it conflicts with. If insert throws,
   * setTransactionSuccessful is never reached, so endTransaction rolls the write back.
   */
  @Override
  public void insertOrUpdate(final ContactPO objectPo) {
    // Room raises an error here when the call comes from a coroutine context tied to a suspending
    // Room transaction, instead of running the statement.
    __db.assertNotSuspendingTransaction();
    // Transactions nest. If the calling thread already has one open, this write joins it and
    // commits only with the outer transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactPO.insert(objectPo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts each element of the list inside one transaction, so either all rows land or, if any
   * insert throws, none do. An empty list commits an empty transaction and changes nothing.
   */
  @Override
  public void insertList(final List<ContactPO> objectPoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactPO.insert(objectPoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Performs the same write as insertOrUpdate through the same adapter, including the replace on
   * conflict.
   */
  @Override
  public void insertContact(final ContactPO contactPO) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactPO.insert(contactPO);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the count of rows whose id matched the object's id, or 0 when none did. The count
   * comes from the update adapter's handle call, made inside a transaction.
   */
  @Override
  public int update(final ContactPO objectPo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _result = __updateAdapterOfContactPO.handle(objectPo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same adapter, transaction and return value as update.
   */
  @Override
  public int updateContact(final ContactPO contactPO) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _result = __updateAdapterOfContactPO.handle(contactPO);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds sync status at 1 and im_id at 2, runs the statement in a transaction and returns the
   * number of rows changed. Example: if three rows share im_id "a", updateSyncByImId(2, "a") sets
   * all three to 2 and returns 3.
   */
  @Override
  public int updateSyncByImId(final int syncStatus, final String imId) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement belongs to this call alone until release in the finally block returns
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncByImId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, syncStatus);
    _argIndex = 2;
    // A null im_id binds NULL, and im_id = NULL is never true in SQL. The call then changes
    // nothing and returns 0.
    if (imId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imId);
    }
    __db.beginTransaction();
    try {
      // ExecuteUpdateDelete returns SQLite's count of rows this statement changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // EndTransaction runs before release, so the statement goes back for reuse only after the
      // write has been committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfUpdateSyncByImId.release(_stmt);
    }
  }

  /**
   * Overwrites remark on rows whose id equals the given string and returns how many changed. A
   * null remark clears the column to NULL rather than skipping the update.
   */
  @Override
  public int updateRemarkById(final String remark, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRemarkById.acquire();
    int _argIndex = 1;
    if (remark == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, remark);
    }
    _argIndex = 2;
    // The id arrives as a String and is bound as text, while the insert adapter binds id as a
    // long. For an INTEGER column, SQLite's comparison rules make the text "42" equal to 42.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRemarkById.release(_stmt);
    }
  }

  /**
   * Follows the same steps as updateRemarkById but writes introduction. It returns the changed-row
   * count, which is 0 when id is null or matches nothing.
   */
  @Override
  public int updateIntroductionById(final String introduction, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIntroductionById.acquire();
    int _argIndex = 1;
    if (introduction == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, introduction);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIntroductionById.release(_stmt);
    }
  }

  /**
   * Deletes every row with the given im_id inside a transaction. The count from
   * executeUpdateDelete is discarded, so callers cannot tell whether anything was removed.
   */
  @Override
  public void deleteByImid(final String imId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByImid.acquire();
    int _argIndex = 1;
    if (imId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByImid.release(_stmt);
    }
  }

  /**
   * Returns every row with the given friend flag, in SQLite's scan order since the query has no
   * ORDER BY. Rows of any delete_status are included, and an empty match gives an empty list, not
   * null.
   */
  @Override
  public List<ContactPO> getContactList(final boolean isFriend) {
    final String _sql = "SELECT * FROM contact WHERE is_friend = ?";
    // The pooled query is sized for one argument. It must be released only after the cursor is
    // closed, which the finally block does in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // The flag is bound as 1 or 0, the same encoding the insert adapter uses.
    _tmp = isFriend ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database, without copying the cursor and with no cancellation
    // signal. The cursor stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. GetColumnIndexOrThrow throws
      // if the result lacks a name, so a table missing any of the sixteen columns fails here
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
      final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
      final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // GetCount only presizes the list. Rows are added one per moveToNext until the cursor is
      // exhausted.
      final List<ContactPO> _result = new ArrayList<ContactPO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactPO _item;
        _item = new ContactPO();
        final Long _tmpId;
        // Id is a nullable Long, so SQL NULL stays null here instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRemark;
        // Each text column is checked with isNull first, so a NULL cell maps to a null field
        // explicitly.
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _tmpRemark = null;
        } else {
          _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        }
        _item.setRemark(_tmpRemark);
        final String _tmpHead;
        if (_cursor.isNull(_cursorIndexOfHead)) {
          _tmpHead = null;
        } else {
          _tmpHead = _cursor.getString(_cursorIndexOfHead);
        }
        _item.setHead(_tmpHead);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _item.setNickname(_tmpNickname);
        final String _tmpImId;
        if (_cursor.isNull(_cursorIndexOfImId)) {
          _tmpImId = null;
        } else {
          _tmpImId = _cursor.getString(_cursorIndexOfImId);
        }
        _item.setImId(_tmpImId);
        final boolean _tmpIsFriend;
        final int _tmp_1;
        // Any nonzero integer reads back as true. Because the WHERE clause already filtered on
        // is_friend, every row here carries the requested flag: 1 for true, 0 for false.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp_1 != 0;
        _item.setFriend(_tmpIsFriend);
        final boolean _tmpIsDislike;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDislike);
        _tmpIsDislike = _tmp_2 != 0;
        _item.setDislike(_tmpIsDislike);
        final String _tmpMobile;
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _tmpMobile = null;
        } else {
          _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        }
        _item.setMobile(_tmpMobile);
        final String _tmpIntroduction;
        if (_cursor.isNull(_cursorIndexOfIntroduction)) {
          _tmpIntroduction = null;
        } else {
          _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
        }
        _item.setIntroduction(_tmpIntroduction);
        final long _tmpUpdatedAt;
        // Read with getLong and no isNull check, as are the other numeric columns below.
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpShowId;
        if (_cursor.isNull(_cursorIndexOfShowId)) {
          _tmpShowId = null;
        } else {
          _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
        }
        _item.setShowId(_tmpShowId);
        final int _tmpSyncStatus;
        // Sync_status and delete_status are read as ints and the three timestamps as longs,
        // matching the ContactPO setters they feed.
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _item.setSyncStatus(_tmpSyncStatus);
        final long _tmpImCreateTime;
        _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
        _item.setImCreateTime(_tmpImCreateTime);
        final long _tmpImUpdateTime;
        _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
        _item.setImUpdateTime(_tmpImUpdateTime);
        final int _tmpDeleteStatus;
        _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.setDeleteStatus(_tmpDeleteStatus);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        // The object is added only after all sixteen fields are set.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, because release can hand the pooled
      // query object to another caller straight away.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same friend-flag filter as getContactList, differing only by a trailing space in the
   * SQL text, and maps rows the same way. Like getContactList, it applies no ordering and no
   * delete_status filter.
   */
  @Override
  public List<ContactPO> getContactListToInvite(final boolean isFriend) {
    final String _sql = "SELECT * FROM contact WHERE is_friend = ? ";
    // Sized for one argument and returned to the pool in the finally block, as in getContactList.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFriend ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
      final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
      final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final List<ContactPO> _result = new ArrayList<ContactPO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactPO _item;
        _item = new ContactPO();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRemark;
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _tmpRemark = null;
        } else {
          _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        }
        _item.setRemark(_tmpRemark);
        final String _tmpHead;
        if (_cursor.isNull(_cursorIndexOfHead)) {
          _tmpHead = null;
        } else {
          _tmpHead = _cursor.getString(_cursorIndexOfHead);
        }
        _item.setHead(_tmpHead);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _item.setNickname(_tmpNickname);
        final String _tmpImId;
        if (_cursor.isNull(_cursorIndexOfImId)) {
          _tmpImId = null;
        } else {
          _tmpImId = _cursor.getString(_cursorIndexOfImId);
        }
        _item.setImId(_tmpImId);
        final boolean _tmpIsFriend;
        final int _tmp_1;
        // Same nonzero test as the other reads. The filtered flag means the value read back always
        // equals the isFriend argument.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp_1 != 0;
        _item.setFriend(_tmpIsFriend);
        final boolean _tmpIsDislike;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDislike);
        _tmpIsDislike = _tmp_2 != 0;
        _item.setDislike(_tmpIsDislike);
        final String _tmpMobile;
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _tmpMobile = null;
        } else {
          _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        }
        _item.setMobile(_tmpMobile);
        final String _tmpIntroduction;
        if (_cursor.isNull(_cursorIndexOfIntroduction)) {
          _tmpIntroduction = null;
        } else {
          _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
        }
        _item.setIntroduction(_tmpIntroduction);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpShowId;
        if (_cursor.isNull(_cursorIndexOfShowId)) {
          _tmpShowId = null;
        } else {
          _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
        }
        _item.setShowId(_tmpShowId);
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _item.setSyncStatus(_tmpSyncStatus);
        final long _tmpImCreateTime;
        _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
        _item.setImCreateTime(_tmpImCreateTime);
        final long _tmpImUpdateTime;
        _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
        _item.setImUpdateTime(_tmpImUpdateTime);
        final int _tmpDeleteStatus;
        _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.setDeleteStatus(_tmpDeleteStatus);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds contacts with delete_status 0 whose nickname or remark contains key as a substring.
   * Example: key "an" matches nickname "Dani" or remark "Anna", since SQLite's LIKE ignores ASCII
   * letter case by default.
   */
  @Override
  public List<ContactPO> getContactListByKey(final String key) {
    // The key is placed between two % wildcards, so a key that itself contains % or _ acts as a
    // wildcard too. A null key makes the pattern NULL and matches no row. An empty key gives %%
    // and matches every row whose nickname or remark is not NULL.
    final String _sql = "SELECT * FROM contact WHERE delete_status=0 and (nickname like '%' || ? || '%' or remark like '%' || ? || '%')";
    // There are two placeholders, one for each LIKE, so the same key is bound twice.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    // There is no ORDER BY, so matches come back in SQLite's scan order.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
      final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
      final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final List<ContactPO> _result = new ArrayList<ContactPO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactPO _item;
        _item = new ContactPO();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRemark;
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _tmpRemark = null;
        } else {
          _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        }
        _item.setRemark(_tmpRemark);
        final String _tmpHead;
        if (_cursor.isNull(_cursorIndexOfHead)) {
          _tmpHead = null;
        } else {
          _tmpHead = _cursor.getString(_cursorIndexOfHead);
        }
        _item.setHead(_tmpHead);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _item.setNickname(_tmpNickname);
        final String _tmpImId;
        if (_cursor.isNull(_cursorIndexOfImId)) {
          _tmpImId = null;
        } else {
          _tmpImId = _cursor.getString(_cursorIndexOfImId);
        }
        _item.setImId(_tmpImId);
        final boolean _tmpIsFriend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp != 0;
        _item.setFriend(_tmpIsFriend);
        final boolean _tmpIsDislike;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDislike);
        _tmpIsDislike = _tmp_1 != 0;
        _item.setDislike(_tmpIsDislike);
        final String _tmpMobile;
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _tmpMobile = null;
        } else {
          _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        }
        _item.setMobile(_tmpMobile);
        final String _tmpIntroduction;
        if (_cursor.isNull(_cursorIndexOfIntroduction)) {
          _tmpIntroduction = null;
        } else {
          _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
        }
        _item.setIntroduction(_tmpIntroduction);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpShowId;
        if (_cursor.isNull(_cursorIndexOfShowId)) {
          _tmpShowId = null;
        } else {
          _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
        }
        _item.setShowId(_tmpShowId);
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _item.setSyncStatus(_tmpSyncStatus);
        final long _tmpImCreateTime;
        _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
        _item.setImCreateTime(_tmpImCreateTime);
        final long _tmpImUpdateTime;
        _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
        _item.setImUpdateTime(_tmpImUpdateTime);
        final int _tmpDeleteStatus;
        // This always reads 0 here, because the WHERE clause keeps only rows with delete_status 0.
        _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.setDeleteStatus(_tmpDeleteStatus);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first contact with this im_id and delete_status 0, or null when there is none. If
   * several rows match, the one read is whichever SQLite returns first, since the query has no
   * ORDER BY.
   */
  @Override
  public ContactPO getContactInfoByImId(final String imId) {
    // A contact whose delete_status is anything but 0 reads as absent, so the method returns null
    // for it.
    final String _sql = "SELECT * FROM contact WHERE im_id=? and delete_status =0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null imId, the test im_id = NULL matches nothing and the method returns null.
    if (imId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
      final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
      final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final ContactPO _result;
      // MoveToFirst returns false on an empty result, which leads to the null branch below. Only
      // the first row is ever read.
      if(_cursor.moveToFirst()) {
        _result = new ContactPO();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpRemark;
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _tmpRemark = null;
        } else {
          _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        }
        _result.setRemark(_tmpRemark);
        final String _tmpHead;
        if (_cursor.isNull(_cursorIndexOfHead)) {
          _tmpHead = null;
        } else {
          _tmpHead = _cursor.getString(_cursorIndexOfHead);
        }
        _result.setHead(_tmpHead);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _result.setNickname(_tmpNickname);
        final String _tmpImId;
        if (_cursor.isNull(_cursorIndexOfImId)) {
          _tmpImId = null;
        } else {
          _tmpImId = _cursor.getString(_cursorIndexOfImId);
        }
        _result.setImId(_tmpImId);
        final boolean _tmpIsFriend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp != 0;
        _result.setFriend(_tmpIsFriend);
        final boolean _tmpIsDislike;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDislike);
        _tmpIsDislike = _tmp_1 != 0;
        _result.setDislike(_tmpIsDislike);
        final String _tmpMobile;
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _tmpMobile = null;
        } else {
          _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        }
        _result.setMobile(_tmpMobile);
        final String _tmpIntroduction;
        if (_cursor.isNull(_cursorIndexOfIntroduction)) {
          _tmpIntroduction = null;
        } else {
          _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
        }
        _result.setIntroduction(_tmpIntroduction);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpShowId;
        if (_cursor.isNull(_cursorIndexOfShowId)) {
          _tmpShowId = null;
        } else {
          _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
        }
        _result.setShowId(_tmpShowId);
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _result.setSyncStatus(_tmpSyncStatus);
        final long _tmpImCreateTime;
        _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
        _result.setImCreateTime(_tmpImCreateTime);
        final long _tmpImUpdateTime;
        _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
        _result.setImUpdateTime(_tmpImUpdateTime);
        final int _tmpDeleteStatus;
        _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.setDeleteStatus(_tmpDeleteStatus);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every contact with delete_status 0, whatever its friend flag. The query takes no
   * arguments, so the pooled query is acquired with a count of zero.
   */
  @Override
  public List<ContactPO> getContactAll() {
    final String _sql = "SELECT * FROM contact WHERE delete_status =0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is walked as in getContactList. The result order follows SQLite's scan, since
    // there is no ORDER BY.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
      final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
      final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final List<ContactPO> _result = new ArrayList<ContactPO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactPO _item;
        _item = new ContactPO();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRemark;
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _tmpRemark = null;
        } else {
          _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        }
        _item.setRemark(_tmpRemark);
        final String _tmpHead;
        if (_cursor.isNull(_cursorIndexOfHead)) {
          _tmpHead = null;
        } else {
          _tmpHead = _cursor.getString(_cursorIndexOfHead);
        }
        _item.setHead(_tmpHead);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _item.setNickname(_tmpNickname);
        final String _tmpImId;
        if (_cursor.isNull(_cursorIndexOfImId)) {
          _tmpImId = null;
        } else {
          _tmpImId = _cursor.getString(_cursorIndexOfImId);
        }
        _item.setImId(_tmpImId);
        final boolean _tmpIsFriend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp != 0;
        _item.setFriend(_tmpIsFriend);
        final boolean _tmpIsDislike;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDislike);
        _tmpIsDislike = _tmp_1 != 0;
        _item.setDislike(_tmpIsDislike);
        final String _tmpMobile;
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _tmpMobile = null;
        } else {
          _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        }
        _item.setMobile(_tmpMobile);
        final String _tmpIntroduction;
        if (_cursor.isNull(_cursorIndexOfIntroduction)) {
          _tmpIntroduction = null;
        } else {
          _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
        }
        _item.setIntroduction(_tmpIntroduction);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpShowId;
        if (_cursor.isNull(_cursorIndexOfShowId)) {
          _tmpShowId = null;
        } else {
          _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
        }
        _item.setShowId(_tmpShowId);
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _item.setSyncStatus(_tmpSyncStatus);
        final long _tmpImCreateTime;
        _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
        _item.setImCreateTime(_tmpImCreateTime);
        final long _tmpImUpdateTime;
        _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
        _item.setImUpdateTime(_tmpImUpdateTime);
        final int _tmpDeleteStatus;
        // Always 0 for rows returned here, given the WHERE clause.
        _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.setDeleteStatus(_tmpDeleteStatus);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the contact with the largest updated_at, or null for an empty table. Rows of any
   * delete_status are candidates, and SQLite's own row order breaks ties on updated_at.
   */
  @Override
  public ContactPO getContactLast() {
    // LIMIT 1 keeps the cursor to at most one row, so moveToFirst below decides between an object
    // and null.
    final String _sql = "SELECT * FROM contact ORDER BY updated_at DESC limit 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
      final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
      final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final ContactPO _result;
      // MoveToFirst is false only when the table has no rows, which yields null.
      if(_cursor.moveToFirst()) {
        _result = new ContactPO();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpRemark;
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _tmpRemark = null;
        } else {
          _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        }
        _result.setRemark(_tmpRemark);
        final String _tmpHead;
        if (_cursor.isNull(_cursorIndexOfHead)) {
          _tmpHead = null;
        } else {
          _tmpHead = _cursor.getString(_cursorIndexOfHead);
        }
        _result.setHead(_tmpHead);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _result.setNickname(_tmpNickname);
        final String _tmpImId;
        if (_cursor.isNull(_cursorIndexOfImId)) {
          _tmpImId = null;
        } else {
          _tmpImId = _cursor.getString(_cursorIndexOfImId);
        }
        _result.setImId(_tmpImId);
        final boolean _tmpIsFriend;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp != 0;
        _result.setFriend(_tmpIsFriend);
        final boolean _tmpIsDislike;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDislike);
        _tmpIsDislike = _tmp_1 != 0;
        _result.setDislike(_tmpIsDislike);
        final String _tmpMobile;
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _tmpMobile = null;
        } else {
          _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        }
        _result.setMobile(_tmpMobile);
        final String _tmpIntroduction;
        if (_cursor.isNull(_cursorIndexOfIntroduction)) {
          _tmpIntroduction = null;
        } else {
          _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
        }
        _result.setIntroduction(_tmpIntroduction);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpShowId;
        if (_cursor.isNull(_cursorIndexOfShowId)) {
          _tmpShowId = null;
        } else {
          _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
        }
        _result.setShowId(_tmpShowId);
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _result.setSyncStatus(_tmpSyncStatus);
        final long _tmpImCreateTime;
        _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
        _result.setImCreateTime(_tmpImCreateTime);
        final long _tmpImUpdateTime;
        _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
        _result.setImUpdateTime(_tmpImUpdateTime);
        final int _tmpDeleteStatus;
        _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.setDeleteStatus(_tmpDeleteStatus);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists contacts with delete_status 0 and the given friend flag, and marks which of them belong
   * to groupId. The LEFT JOIN keeps every such contact. Group_id is filled only when a membership
   * row exists for that group with the contact's im_id and delete_status 0; otherwise it is null.
   */
  @Override
  public List<GroupContactPO> getGroupContactList(final String groupId, final boolean isFriend) {
    // The group and membership-status tests sit in the ON clause, so non-members survive with NULL
    // group columns. Moving them to WHERE would drop non-members entirely. Example: for contacts A
    // and B where only A is in g1, groupId g1 gives A with group_id g1 and B with null. A contact
    // with two matching membership rows appears twice.
    final String _sql = "SELECT contact.*,chat_group_members.group_id AS group_id FROM contact LEFT JOIN chat_group_members ON contact.im_id=chat_group_members.im_id AND chat_group_members.group_id=? AND chat_group_members.delete_status=0 WHERE contact.delete_status=0  AND contact.is_friend=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Binding follows placeholder order: groupId in the ON clause first, then the friend flag in
    // WHERE.
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = isFriend ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Contact.* supplies the sixteen contact columns under their plain names, so the same
      // lookups as the other reads work here. Group_id is the seventeenth column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
      final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
      final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // This lookup depends on the AS group_id alias in the SQL. Renaming the alias without
      // changing this name makes the lookup throw.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final List<GroupContactPO> _result = new ArrayList<GroupContactPO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupContactPO _item;
        // GroupContactPO receives the same sixteen setters as ContactPO, plus setGroupId at the
        // end.
        _item = new GroupContactPO();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRemark;
        if (_cursor.isNull(_cursorIndexOfRemark)) {
          _tmpRemark = null;
        } else {
          _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        }
        _item.setRemark(_tmpRemark);
        final String _tmpHead;
        if (_cursor.isNull(_cursorIndexOfHead)) {
          _tmpHead = null;
        } else {
          _tmpHead = _cursor.getString(_cursorIndexOfHead);
        }
        _item.setHead(_tmpHead);
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _item.setNickname(_tmpNickname);
        final String _tmpImId;
        if (_cursor.isNull(_cursorIndexOfImId)) {
          _tmpImId = null;
        } else {
          _tmpImId = _cursor.getString(_cursorIndexOfImId);
        }
        _item.setImId(_tmpImId);
        final boolean _tmpIsFriend;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFriend);
        _tmpIsFriend = _tmp_1 != 0;
        _item.setFriend(_tmpIsFriend);
        final boolean _tmpIsDislike;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDislike);
        _tmpIsDislike = _tmp_2 != 0;
        _item.setDislike(_tmpIsDislike);
        final String _tmpMobile;
        if (_cursor.isNull(_cursorIndexOfMobile)) {
          _tmpMobile = null;
        } else {
          _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        }
        _item.setMobile(_tmpMobile);
        final String _tmpIntroduction;
        if (_cursor.isNull(_cursorIndexOfIntroduction)) {
          _tmpIntroduction = null;
        } else {
          _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
        }
        _item.setIntroduction(_tmpIntroduction);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        final String _tmpShowId;
        if (_cursor.isNull(_cursorIndexOfShowId)) {
          _tmpShowId = null;
        } else {
          _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
        }
        _item.setShowId(_tmpShowId);
        final int _tmpSyncStatus;
        _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        _item.setSyncStatus(_tmpSyncStatus);
        final long _tmpImCreateTime;
        _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
        _item.setImCreateTime(_tmpImCreateTime);
        final long _tmpImUpdateTime;
        _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
        _item.setImUpdateTime(_tmpImUpdateTime);
        final int _tmpDeleteStatus;
        _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.setDeleteStatus(_tmpDeleteStatus);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpGroupId;
        // A null group_id means the contact has no membership row in the requested group with
        // delete_status 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        }
        _item.setGroupId(_tmpGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData over contacts with the given friend flag, sorted by nickname. The query does
   * not run here; it runs each time Room recomputes the LiveData, which happens when it becomes
   * active and after every change to the contact table.
   */
  @Override
  public LiveData<List<ContactPO>> getContactListLiveData(final boolean isFriend) {
    // ORDER BY nickname ASC uses SQLite's default binary collation and puts NULLs first. Uppercase
    // letters therefore sort before lowercase, so "Zoe" comes before "adam".
    final String _sql = "SELECT * FROM contact WHERE is_friend = ? order by nickname ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFriend ? 1 : 0;
    // Arguments are bound once here, and every rerun reuses this same bound statement. The flag
    // stays fixed for the life of the LiveData.
    _statement.bindLong(_argIndex, _tmp);
    // The table list names only contact, so writes to other tables do not refresh this LiveData.
    // The false argument means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact"}, false, new Callable<List<ContactPO>>() {
      @Override
      public List<ContactPO> call() throws Exception {
        // Opens a fresh cursor on the shared statement for each recomputation and closes it before
        // returning. The statement itself stays acquired between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final int _cursorIndexOfHead = CursorUtil.getColumnIndexOrThrow(_cursor, "head");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "im_id");
          final int _cursorIndexOfIsFriend = CursorUtil.getColumnIndexOrThrow(_cursor, "is_friend");
          final int _cursorIndexOfIsDislike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dislike");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfIntroduction = CursorUtil.getColumnIndexOrThrow(_cursor, "introduction");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "show_id");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
          final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
          final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
          final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          // A new list is built on every run, so observers receive a fresh object each time the
          // contact table changes.
          final List<ContactPO> _result = new ArrayList<ContactPO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactPO _item;
            _item = new ContactPO();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpRemark;
            if (_cursor.isNull(_cursorIndexOfRemark)) {
              _tmpRemark = null;
            } else {
              _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
            }
            _item.setRemark(_tmpRemark);
            final String _tmpHead;
            if (_cursor.isNull(_cursorIndexOfHead)) {
              _tmpHead = null;
            } else {
              _tmpHead = _cursor.getString(_cursorIndexOfHead);
            }
            _item.setHead(_tmpHead);
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            _item.setNickname(_tmpNickname);
            final String _tmpImId;
            if (_cursor.isNull(_cursorIndexOfImId)) {
              _tmpImId = null;
            } else {
              _tmpImId = _cursor.getString(_cursorIndexOfImId);
            }
            _item.setImId(_tmpImId);
            final boolean _tmpIsFriend;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFriend);
            _tmpIsFriend = _tmp_1 != 0;
            _item.setFriend(_tmpIsFriend);
            final boolean _tmpIsDislike;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDislike);
            _tmpIsDislike = _tmp_2 != 0;
            _item.setDislike(_tmpIsDislike);
            final String _tmpMobile;
            if (_cursor.isNull(_cursorIndexOfMobile)) {
              _tmpMobile = null;
            } else {
              _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
            }
            _item.setMobile(_tmpMobile);
            final String _tmpIntroduction;
            if (_cursor.isNull(_cursorIndexOfIntroduction)) {
              _tmpIntroduction = null;
            } else {
              _tmpIntroduction = _cursor.getString(_cursorIndexOfIntroduction);
            }
            _item.setIntroduction(_tmpIntroduction);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            _item.setUpdatedAt(_tmpUpdatedAt);
            final String _tmpShowId;
            if (_cursor.isNull(_cursorIndexOfShowId)) {
              _tmpShowId = null;
            } else {
              _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
            }
            _item.setShowId(_tmpShowId);
            final int _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
            _item.setSyncStatus(_tmpSyncStatus);
            final long _tmpImCreateTime;
            _tmpImCreateTime = _cursor.getLong(_cursorIndexOfImCreateTime);
            _item.setImCreateTime(_tmpImCreateTime);
            final long _tmpImUpdateTime;
            _tmpImUpdateTime = _cursor.getLong(_cursorIndexOfImUpdateTime);
            _item.setImUpdateTime(_tmpImUpdateTime);
            final int _tmpDeleteStatus;
            _tmpDeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
            _item.setDeleteStatus(_tmpDeleteStatus);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the collector finalizes this callable, because
      // every recomputation still needs it. Releasing it after the first run would let another
      // query take over the same object.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list. Every column here is bound and read directly as a String, Long, int,
   * long or boolean, so no type converter is involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
