/*
 * Implements ApplyFriendDao against the apply_friends table using Room's adapters and shared
 * statements. The constructor builds one insert adapter, one update adapter and three reusable
 * write statements, and each method later borrows one of them. Every write asserts it is not
 * inside a suspending transaction, then runs between beginTransaction and endTransaction, so a
 * thrown exception skips setTransactionSuccessful and rolls the change back. Reads acquire a
 * pooled RoomSQLiteQuery, bind arguments, map each cursor row column by column into a new
 * ApplyFriendPo, and close the cursor and release the query in finally.
 */
package com.obvetec.sdk.im.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetec.sdk.im.database.po.ApplyFriendPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ApplyFriendDao_Impl implements ApplyFriendDao {
  /**
   * Database every adapter and statement is bound to; it supplies the transactions for writes and
   * the query path for reads.
   */
  private final RoomDatabase __db;

  /**
   * Writes a full ApplyFriendPo with INSERT OR REPLACE, so a row that clashes on a unique or
   * primary key is deleted and the new values take its place.
   */
  private final EntityInsertionAdapter<ApplyFriendPo> __insertionAdapterOfApplyFriendPo;

  /**
   * Rewrites every column of the row whose id matches the entity's id; used only by update().
   */
  private final EntityDeletionOrUpdateAdapter<ApplyFriendPo> __updateAdapterOfApplyFriendPo;

  /**
   * Reusable compiled statement for updateStatusByImid; each acquire must be paired with a
   * release, or the next call has to build a new statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByImid;

  /**
   * Reusable statement for clearAllExpire, with the same acquire and release pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllExpire;

  /**
   * Reusable statement for deleteRealById, with the same acquire and release pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRealById;

  /**
   * Only builds the adapters and statements; each one asks its createQuery for the SQL when it
   * first needs a compiled statement.
   */
  public ApplyFriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApplyFriendPo = new EntityInsertionAdapter<ApplyFriendPo>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions below, with position 1 as id and 14 as
        // update_time, so a new column must take the same slot in both this list and bind().
        return "INSERT OR REPLACE INTO `apply_friends` (`id`,`applierUserId`,`reason`,`status`,`nickname`,`avatar`,`imid`,`apply_id`,`from_type`,`sync_status`,`im_create_time`,`im_update_time`,`delete_status`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApplyFriendPo value) {
        // A null id binds SQL NULL rather than a number; what the key column then stores depends
        // on the table's definition.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Reference-typed fields get a null branch because bindString does not accept null; NULL
        // has to be bound explicitly.
        if (value.applierUserId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.applierUserId);
        }
        if (value.reason == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.reason);
        }
        stmt.bindLong(4, value.status);
        if (value.nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nickname);
        }
        if (value.avatar == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.avatar);
        }
        if (value.imid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.imid);
        }
        if (value.applyId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.applyId);
        }
        // Positions 9 to 14 hold primitive values, so they are bound directly with no null branch.
        stmt.bindLong(9, value.fromType);
        stmt.bindLong(10, value.getSyncStatus());
        stmt.bindLong(11, value.getImCreateTime());
        stmt.bindLong(12, value.getImUpdateTime());
        stmt.bindLong(13, value.getDeleteStatus());
        stmt.bindLong(14, value.getUpdateTime());
      }
    };
    this.__updateAdapterOfApplyFriendPo = new EntityDeletionOrUpdateAdapter<ApplyFriendPo>(__db) {
      @Override
      public String createQuery() {
        // Sets all fourteen columns, including id itself, and selects the row by the same id bound
        // again at position 15; if the new values collide with another row's unique key, OR
        // REPLACE removes that other row.
        return "UPDATE OR REPLACE `apply_friends` SET `id` = ?,`applierUserId` = ?,`reason` = ?,`status` = ?,`nickname` = ?,`avatar` = ?,`imid` = ?,`apply_id` = ?,`from_type` = ?,`sync_status` = ?,`im_create_time` = ?,`im_update_time` = ?,`delete_status` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApplyFriendPo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.applierUserId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.applierUserId);
        }
        if (value.reason == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.reason);
        }
        stmt.bindLong(4, value.status);
        if (value.nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nickname);
        }
        if (value.avatar == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.avatar);
        }
        if (value.imid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.imid);
        }
        if (value.applyId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.applyId);
        }
        stmt.bindLong(9, value.fromType);
        stmt.bindLong(10, value.getSyncStatus());
        stmt.bindLong(11, value.getImCreateTime());
        stmt.bindLong(12, value.getImUpdateTime());
        stmt.bindLong(13, value.getDeleteStatus());
        stmt.bindLong(14, value.getUpdateTime());
        // Position 15 feeds the WHERE clause; a null id binds NULL, and because id = NULL is never
        // true in SQL, no row is updated and handle returns 0.
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateStatusByImid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is status first, then imid, which is the reverse of the method's
        // parameter order.
        final String _query = "UPDATE apply_friends set  status=? where imid=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllExpire = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with status 1 can be deleted; rows with any other status survive whatever
        // their update_time.
        final String _query = "DELETE FROM apply_friends where update_time !=? and status=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRealById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row outright, unlike the reads, which only hide rows whose delete_status is
        // not 0.
        final String _query = "DELETE FROM apply_friends WHERE imid=?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final ApplyFriendPo objectPo) {
    // Fails fast when called from within a suspending transaction, where this blocking write is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
      // back.
      __insertionAdapterOfApplyFriendPo.insert(objectPo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(final List<ApplyFriendPo> objectPoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any element leaves none of
      // them stored.
      __insertionAdapterOfApplyFriendPo.insert(objectPoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ApplyFriendPo objectPo) {
    __db.assertNotSuspendingTransaction();
    // Counts the rows the update adapter changed; 0 means no row had this id, which is always the
    // case for a null id.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfApplyFriendPo.handle(objectPo);
      __db.setTransactionSuccessful();
      // Returning inside try still runs finally, so the transaction is ended after the count is
      // computed.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateStatusByImid(final String apply_user_id, final int applyStatus) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; the release in finally hands it back for later calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusByImid.acquire();
    int _argIndex = 1;
    // Position 1 is status even though it is the second parameter; swapping the indices would
    // store the imid string as the status and look up the row by the status number.
    _stmt.bindLong(_argIndex, applyStatus);
    _argIndex = 2;
    // A null imid binds NULL, and imid = NULL matches no row, so the call changes nothing and
    // returns 0.
    if (apply_user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, apply_user_id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed; if several rows share the imid,
      // all of them get the new status.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction has ended, so the statement is handed back once its
      // work is finished.
      __preparedStmtOfUpdateStatusByImid.release(_stmt);
    }
  }

  @Override
  public int clearAllExpire(final long updateTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllExpire.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, updateTime);
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted; 0 when every status-1 row already carries this
      // updateTime.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllExpire.release(_stmt);
    }
  }

  @Override
  public int deleteRealById(final String imId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRealById.acquire();
    int _argIndex = 1;
    // A null imId binds NULL, which matches no row, so nothing is deleted and 0 is returned.
    if (imId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imId);
    }
    __db.beginTransaction();
    try {
      // Deletes every row with this imid, whatever its status or delete_status.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRealById.release(_stmt);
    }
  }

  @Override
  public List<ApplyFriendPo> getApplyListByStatus(final int apply_status) {
    final String _sql = "SELECT * FROM apply_friends WHERE status=? and delete_status = 0 order by id";
    // The 1 is the number of bind arguments; the query object comes from a pool and is released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, apply_status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplierUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "applierUserId");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfImid = CursorUtil.getColumnIndexOrThrow(_cursor, "imid");
      final int _cursorIndexOfApplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "apply_id");
      final int _cursorIndexOfFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "from_type");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // Sized to the row count, so an empty result gives an empty list and never null.
      final List<ApplyFriendPo> _result = new ArrayList<ApplyFriendPo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ApplyFriendPo _item;
        _item = new ApplyFriendPo();
        final Long _tmpId;
        // id stays a Long, so a NULL column maps to null rather than to a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        if (_cursor.isNull(_cursorIndexOfApplierUserId)) {
          _item.applierUserId = null;
        } else {
          _item.applierUserId = _cursor.getString(_cursorIndexOfApplierUserId);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _item.reason = null;
        } else {
          _item.reason = _cursor.getString(_cursorIndexOfReason);
        }
        // Primitive columns such as status are read without a null check.
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _item.nickname = null;
        } else {
          _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfImid)) {
          _item.imid = null;
        } else {
          _item.imid = _cursor.getString(_cursorIndexOfImid);
        }
        if (_cursor.isNull(_cursorIndexOfApplyId)) {
          _item.applyId = null;
        } else {
          _item.applyId = _cursor.getString(_cursorIndexOfApplyId);
        }
        _item.fromType = _cursor.getInt(_cursorIndexOfFromType);
        // These fields are set through setters while the earlier ones are public fields, matching
        // how bind() reads them.
        _item.setSyncStatus(_cursor.getInt(_cursorIndexOfSyncStatus));
        _item.setImCreateTime(_cursor.getLong(_cursorIndexOfImCreateTime));
        _item.setImUpdateTime(_cursor.getLong(_cursorIndexOfImUpdateTime));
        _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are freed even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ApplyFriendPo> getApplyListAll() {
    // Same mapping as getApplyListByStatus, but over every undeleted row regardless of status;
    // rows with equal im_create_time have no defined order among themselves.
    final String _sql = "SELECT * FROM apply_friends WHERE delete_status = 0 order by im_create_time";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplierUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "applierUserId");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfImid = CursorUtil.getColumnIndexOrThrow(_cursor, "imid");
      final int _cursorIndexOfApplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "apply_id");
      final int _cursorIndexOfFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "from_type");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final List<ApplyFriendPo> _result = new ArrayList<ApplyFriendPo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ApplyFriendPo _item;
        _item = new ApplyFriendPo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        if (_cursor.isNull(_cursorIndexOfApplierUserId)) {
          _item.applierUserId = null;
        } else {
          _item.applierUserId = _cursor.getString(_cursorIndexOfApplierUserId);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _item.reason = null;
        } else {
          _item.reason = _cursor.getString(_cursorIndexOfReason);
        }
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _item.nickname = null;
        } else {
          _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _item.avatar = null;
        } else {
          _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfImid)) {
          _item.imid = null;
        } else {
          _item.imid = _cursor.getString(_cursorIndexOfImid);
        }
        if (_cursor.isNull(_cursorIndexOfApplyId)) {
          _item.applyId = null;
        } else {
          _item.applyId = _cursor.getString(_cursorIndexOfApplyId);
        }
        _item.fromType = _cursor.getInt(_cursorIndexOfFromType);
        _item.setSyncStatus(_cursor.getInt(_cursorIndexOfSyncStatus));
        _item.setImCreateTime(_cursor.getLong(_cursorIndexOfImCreateTime));
        _item.setImUpdateTime(_cursor.getLong(_cursorIndexOfImUpdateTime));
        _item.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnReadSize() {
    // count(imid) skips rows whose imid is NULL, so a status-1 row without an imid is not counted.
    final String _sql = "SELECT count(imid) FROM apply_friends WHERE status = 1 and delete_status = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query yields one row, so the fallback of 0 applies only if the cursor comes
      // back empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ApplyFriendPo getApplyNoneStatusByImId(final String imId) {
    // Matches only undeleted status-1 rows for this imid.
    final String _sql = "SELECT * FROM apply_friends WHERE imid=? AND status=1 AND delete_status=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null imId binds NULL, which matches no row, so the method returns null.
    if (imId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplierUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "applierUserId");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfImid = CursorUtil.getColumnIndexOrThrow(_cursor, "imid");
      final int _cursorIndexOfApplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "apply_id");
      final int _cursorIndexOfFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "from_type");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_status");
      final int _cursorIndexOfImCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_create_time");
      final int _cursorIndexOfImUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "im_update_time");
      final int _cursorIndexOfDeleteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_status");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final ApplyFriendPo _result;
      // Only the first matching row is mapped; with several rows for the imid, which one comes
      // first is not fixed because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new ApplyFriendPo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        if (_cursor.isNull(_cursorIndexOfApplierUserId)) {
          _result.applierUserId = null;
        } else {
          _result.applierUserId = _cursor.getString(_cursorIndexOfApplierUserId);
        }
        if (_cursor.isNull(_cursorIndexOfReason)) {
          _result.reason = null;
        } else {
          _result.reason = _cursor.getString(_cursorIndexOfReason);
        }
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _result.nickname = null;
        } else {
          _result.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _result.avatar = null;
        } else {
          _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        if (_cursor.isNull(_cursorIndexOfImid)) {
          _result.imid = null;
        } else {
          _result.imid = _cursor.getString(_cursorIndexOfImid);
        }
        if (_cursor.isNull(_cursorIndexOfApplyId)) {
          _result.applyId = null;
        } else {
          _result.applyId = _cursor.getString(_cursorIndexOfApplyId);
        }
        _result.fromType = _cursor.getInt(_cursorIndexOfFromType);
        _result.setSyncStatus(_cursor.getInt(_cursorIndexOfSyncStatus));
        _result.setImCreateTime(_cursor.getLong(_cursorIndexOfImCreateTime));
        _result.setImUpdateTime(_cursor.getLong(_cursorIndexOfImUpdateTime));
        _result.setDeleteStatus(_cursor.getInt(_cursorIndexOfDeleteStatus));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
      } else {
        // No matching row yields null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that this DAO needs no type converters, since every column is bound with plain long or
   * string calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
