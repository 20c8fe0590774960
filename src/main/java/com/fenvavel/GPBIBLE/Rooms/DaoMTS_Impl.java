/*
 * Data access for `mythanks` rows held as EntityMyThanks. The constructor prepares one insert
 * adapter and three reusable UPDATE statements tied to the database. Every write runs in its own
 * transaction and returns its shared statement in a finally block. "Deleting" only sets
 * mts_flag_deleted to 1 and mts_flag_sync_server to 0. getMtsCount and the paged query skip
 * flagged rows, while getAll_mythanks returns every row. Reads map each cursor row to an entity
 * and turn the integer flags into booleans, where any non-zero value is true.
 */
package com.fenvavel.GPBIBLE.Rooms;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoMTS_Impl implements DaoMTS {
  // Database that owns the transactions and that every prepared statement and query runs against.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting a row whose mts_no already exists replaces that whole row
  // instead of failing.
  private final EntityInsertionAdapter<EntityMyThanks> __insertionAdapterOfEntityMyThanks;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMts;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMts_all;

  public DaoMTS_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityMyThanks = new EntityInsertionAdapter<EntityMyThanks>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders 1 to 8 follow this column order, and bind must fill them in the same order.
        return "INSERT OR REPLACE INTO `mythanks` (`mts_no`,`mts_create_time`,`mts_modify_time`,`mts_flag_open`,`mts_flag_sync_server`,`mts_flag_deleted`,`mts_memo`,`mts_etc`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EntityMyThanks value) {
        // A null string is bound as NULL. Under OR REPLACE, SQLite puts in the column default for
        // a NOT NULL column that has one (mts_no and the two time columns). For memo or etc, which
        // have no default, the insert aborts.
        if (value.getMts_no() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMts_no());
        }
        if (value.getMts_create_time() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMts_create_time());
        }
        if (value.getMts_modify_time() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMts_modify_time());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, matching the INTEGER flag columns that the readers below
        // decode.
        _tmp = value.getMts_flag_open() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getMts_flag_sync_server() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getMts_flag_deleted() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        if (value.getMts_memo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMts_memo());
        }
        if (value.getMts_etc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMts_etc());
        }
      }
    };
    this.__preparedStmtOfUpdateMts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameters: 1 is mts_modify_time, 2 is mts_flag_open, 3 is mts_memo, 4 is mts_no. An
        // update also resets mts_flag_deleted and mts_flag_sync_server to 0, so editing a flagged
        // row makes it visible again and marks it unsynced.
        final String _query = "UPDATE `mythanks` SET `mts_modify_time`=?,`mts_flag_open`=?,`mts_flag_sync_server`=0,`mts_flag_deleted`=0,`mts_memo`=? WHERE `mts_no`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: the row stays in the table but is flagged, and the count and paged queries
        // then skip it.
        final String _query = "UPDATE `mythanks` SET `mts_flag_sync_server`=0,`mts_flag_deleted`=1 WHERE `mts_no`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMts_all = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is flagged as deleted and unsynced.
        final String _query = "UPDATE `mythanks` SET `mts_flag_sync_server`=0,`mts_flag_deleted`=1";
        return _query;
      }
    };
  }

  @Override
  public void insertMts(final EntityMyThanks mem) {
    // Fails fast if called from inside a coroutine-style suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, endTransaction runs without setTransactionSuccessful, so nothing is
      // committed.
      __insertionAdapterOfEntityMyThanks.insert(mem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // tKey is written into mts_modify_time and sMtsNo selects the row. The result is the number of
  // rows changed: 0 when no row has that mts_no, and at most 1 because mts_no is the primary key.
  // mts_flag_open is stored as given, so for example 2 later reads back as true.
  @Override
  public int updateMts(final String tKey, final String mts_memo, final String sMtsNo,
      final int mts_flag_open) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMts.acquire();
    int _argIndex = 1;
    if (tKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tKey);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, mts_flag_open);
    _argIndex = 3;
    if (mts_memo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mts_memo);
    }
    _argIndex = 4;
    // A null sMtsNo binds NULL, and `mts_no`=NULL never matches, so nothing is updated and 0 is
    // returned.
    if (sMtsNo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sMtsNo);
    }
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The outer finally returns the shared statement even when the update throws, so later calls
      // can reuse it.
      __preparedStmtOfUpdateMts.release(_stmt);
    }
  }

  @Override
  public void deleteMts(final String sMtsNo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMts.acquire();
    int _argIndex = 1;
    // As in updateMts, a null key matches no row and the call changes nothing.
    if (sMtsNo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sMtsNo);
    }
    try {
      __db.beginTransaction();
      try {
        // The number of affected rows is ignored, so a missing mts_no passes silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMts.release(_stmt);
    }
  }

  @Override
  public void deleteMts_all() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMts_all.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteMts_all.release(_stmt);
    }
  }

  @Override
  public List<EntityMyThanks> getAll_mythanks() {
    // Has no mts_flag_deleted filter, so soft-deleted rows are included and no order is given.
    final String _sql = "SELECT * FROM mythanks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws at
      // once instead of giving wrong data.
      final int _cursorIndexOfMtsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_no");
      final int _cursorIndexOfMtsCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_create_time");
      final int _cursorIndexOfMtsModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_modify_time");
      final int _cursorIndexOfMtsFlagOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_flag_open");
      final int _cursorIndexOfMtsFlagSyncServer = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_flag_sync_server");
      final int _cursorIndexOfMtsFlagDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_flag_deleted");
      final int _cursorIndexOfMtsMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_memo");
      final int _cursorIndexOfMtsEtc = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_etc");
      // The list is sized up front from the cursor's row count.
      final List<EntityMyThanks> _result = new ArrayList<EntityMyThanks>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EntityMyThanks _item;
        final String _tmpMts_no;
        if (_cursor.isNull(_cursorIndexOfMtsNo)) {
          _tmpMts_no = null;
        } else {
          _tmpMts_no = _cursor.getString(_cursorIndexOfMtsNo);
        }
        final String _tmpMts_create_time;
        if (_cursor.isNull(_cursorIndexOfMtsCreateTime)) {
          _tmpMts_create_time = null;
        } else {
          _tmpMts_create_time = _cursor.getString(_cursorIndexOfMtsCreateTime);
        }
        final String _tmpMts_modify_time;
        if (_cursor.isNull(_cursorIndexOfMtsModifyTime)) {
          _tmpMts_modify_time = null;
        } else {
          _tmpMts_modify_time = _cursor.getString(_cursorIndexOfMtsModifyTime);
        }
        final boolean _tmpMts_flag_open;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMtsFlagOpen);
        // Any non-zero stored value counts as true, not only 1.
        _tmpMts_flag_open = _tmp != 0;
        final boolean _tmpMts_flag_sync_server;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMtsFlagSyncServer);
        _tmpMts_flag_sync_server = _tmp_1 != 0;
        final boolean _tmpMts_flag_deleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMtsFlagDeleted);
        _tmpMts_flag_deleted = _tmp_2 != 0;
        final String _tmpMts_memo;
        if (_cursor.isNull(_cursorIndexOfMtsMemo)) {
          _tmpMts_memo = null;
        } else {
          _tmpMts_memo = _cursor.getString(_cursorIndexOfMtsMemo);
        }
        final String _tmpMts_etc;
        if (_cursor.isNull(_cursorIndexOfMtsEtc)) {
          _tmpMts_etc = null;
        } else {
          _tmpMts_etc = _cursor.getString(_cursorIndexOfMtsEtc);
        }
        // Constructor arguments follow the table's column order.
        _item = new EntityMyThanks(_tmpMts_no,_tmpMts_create_time,_tmpMts_modify_time,_tmpMts_flag_open,_tmpMts_flag_sync_server,_tmpMts_flag_deleted,_tmpMts_memo,_tmpMts_etc);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query object goes back to the pool, even when mapping
      // throws.
      _statement.release();
    }
  }

  @Override
  public int getMtsCount() {
    // Counts only rows not soft-deleted, the same set the paged query draws from.
    final String _sql = "SELECT COUNT(*) AS `total` FROM `mythanks` WHERE `mts_flag_deleted`=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields one row; the 0 branch only guards an empty cursor.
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
  public List<EntityMyThanks> getMtsListFromDB_offset(final int offset, final int number) {
    // In SQLite's "LIMIT ?, ?" form the first value is the offset and the second the row count.
    // For example, offset 20 and number 10 return the 21st to 30th newest rows. A negative number
    // means no limit.
    final String _sql = "SELECT * FROM `mythanks` WHERE `mts_flag_deleted`=0 ORDER BY `mts_create_time` DESC LIMIT ?, ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 2;
    _statement.bindLong(_argIndex, number);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMtsNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_no");
      final int _cursorIndexOfMtsCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_create_time");
      final int _cursorIndexOfMtsModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_modify_time");
      final int _cursorIndexOfMtsFlagOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_flag_open");
      final int _cursorIndexOfMtsFlagSyncServer = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_flag_sync_server");
      final int _cursorIndexOfMtsFlagDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_flag_deleted");
      final int _cursorIndexOfMtsMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_memo");
      final int _cursorIndexOfMtsEtc = CursorUtil.getColumnIndexOrThrow(_cursor, "mts_etc");
      // Same column mapping as getAll_mythanks, here over the filtered and ordered page.
      final List<EntityMyThanks> _result = new ArrayList<EntityMyThanks>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EntityMyThanks _item;
        final String _tmpMts_no;
        if (_cursor.isNull(_cursorIndexOfMtsNo)) {
          _tmpMts_no = null;
        } else {
          _tmpMts_no = _cursor.getString(_cursorIndexOfMtsNo);
        }
        final String _tmpMts_create_time;
        if (_cursor.isNull(_cursorIndexOfMtsCreateTime)) {
          _tmpMts_create_time = null;
        } else {
          _tmpMts_create_time = _cursor.getString(_cursorIndexOfMtsCreateTime);
        }
        final String _tmpMts_modify_time;
        if (_cursor.isNull(_cursorIndexOfMtsModifyTime)) {
          _tmpMts_modify_time = null;
        } else {
          _tmpMts_modify_time = _cursor.getString(_cursorIndexOfMtsModifyTime);
        }
        final boolean _tmpMts_flag_open;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMtsFlagOpen);
        _tmpMts_flag_open = _tmp != 0;
        final boolean _tmpMts_flag_sync_server;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMtsFlagSyncServer);
        _tmpMts_flag_sync_server = _tmp_1 != 0;
        final boolean _tmpMts_flag_deleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMtsFlagDeleted);
        _tmpMts_flag_deleted = _tmp_2 != 0;
        final String _tmpMts_memo;
        if (_cursor.isNull(_cursorIndexOfMtsMemo)) {
          _tmpMts_memo = null;
        } else {
          _tmpMts_memo = _cursor.getString(_cursorIndexOfMtsMemo);
        }
        final String _tmpMts_etc;
        if (_cursor.isNull(_cursorIndexOfMtsEtc)) {
          _tmpMts_etc = null;
        } else {
          _tmpMts_etc = _cursor.getString(_cursorIndexOfMtsEtc);
        }
        _item = new EntityMyThanks(_tmpMts_no,_tmpMts_create_time,_tmpMts_modify_time,_tmpMts_flag_open,_tmpMts_flag_sync_server,_tmpMts_flag_deleted,_tmpMts_memo,_tmpMts_etc);
        _result.add(_item);
      }
      // A page past the end gives an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are needed because every field is a String or boolean. DBsingletonMTS_Impl
  // reports this empty list for the DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
