/*
 * Room database for the single `mythanks` table at schema version 1. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and validates the table and passes lifecycle events
 * to registered callbacks, then hands that callback to the configured SQLite helper factory. The
 * invalidation tracker watches only `mythanks`, and clearAllTables empties it. Dao_mts lazily
 * builds one DaoMTS_Impl that every caller shares.
 */
package com.fenvavel.GPBIBLE.Rooms;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DBsingletonMTS_Impl extends DBsingletonMTS {
  // Cached DAO, volatile so the unlocked read in Dao_mts sees an instance that was fully built
  // under the lock.
  private volatile DaoMTS _daoMTS;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) gives the schema version; the first hash passed after the delegate is the same
    // identity hash that createAllTables stores in room_master_table, which RoomOpenHelper
    // compares on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mts_no is the text primary key. Only mts_no and the two time columns have defaults; the
        // flag, memo and etc columns are NOT NULL with no default, so every insert must supply
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mythanks` (`mts_no` TEXT NOT NULL DEFAULT '2000-01-01 00:00:00 0000', `mts_create_time` TEXT NOT NULL DEFAULT '0000-00-00 00:00:00', `mts_modify_time` TEXT NOT NULL DEFAULT '0000-00-00 00:00:00', `mts_flag_open` INTEGER NOT NULL, `mts_flag_sync_server` INTEGER NOT NULL, `mts_flag_deleted` INTEGER NOT NULL, `mts_memo` TEXT NOT NULL, `mts_etc` TEXT NOT NULL, PRIMARY KEY(`mts_no`))");
        // Ascending index on mts_create_time, which backs the ORDER BY mts_create_time DESC paging
        // query in DaoMTS_Impl.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_mythanks_mts_create_time` ON `mythanks` (`mts_create_time`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash; INSERT OR REPLACE keeps a single row for it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '88b2946a403dd8aabb3ca967cf47b1ac')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only `mythanks` is dropped, and the callbacks are then told that a destructive migration
        // happened.
        _db.execSQL("DROP TABLE IF EXISTS `mythanks`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker initialised before the callbacks run, so a
        // callback's onOpen already sees a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of the table: for each column, its name, type, not-null flag, primary key
        // position (1 for mts_no, 0 elsewhere) and default text; these must match the CREATE TABLE
        // statement above.
        final HashMap<String, TableInfo.Column> _columnsmythanks = new HashMap<String, TableInfo.Column>(8);
        _columnsmythanks.put("mts_no", new TableInfo.Column("mts_no", "TEXT", true, 1, "'2000-01-01 00:00:00 0000'", TableInfo.CREATED_FROM_ENTITY));
        _columnsmythanks.put("mts_create_time", new TableInfo.Column("mts_create_time", "TEXT", true, 0, "'0000-00-00 00:00:00'", TableInfo.CREATED_FROM_ENTITY));
        _columnsmythanks.put("mts_modify_time", new TableInfo.Column("mts_modify_time", "TEXT", true, 0, "'0000-00-00 00:00:00'", TableInfo.CREATED_FROM_ENTITY));
        _columnsmythanks.put("mts_flag_open", new TableInfo.Column("mts_flag_open", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsmythanks.put("mts_flag_sync_server", new TableInfo.Column("mts_flag_sync_server", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsmythanks.put("mts_flag_deleted", new TableInfo.Column("mts_flag_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsmythanks.put("mts_memo", new TableInfo.Column("mts_memo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsmythanks.put("mts_etc", new TableInfo.Column("mts_etc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysmythanks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesmythanks = new HashSet<TableInfo.Index>(1);
        _indicesmythanks.add(new TableInfo.Index("index_mythanks_mts_create_time", false, Arrays.asList("mts_create_time"), Arrays.asList("ASC")));
        final TableInfo _infomythanks = new TableInfo("mythanks", _columnsmythanks, _foreignKeysmythanks, _indicesmythanks);
        final TableInfo _existingmythanks = TableInfo.read(_db, "mythanks");
        // The columns, foreign keys and indices read from disk must all equal the expected ones,
        // or opening fails with both descriptions in the message.
        if (!_infomythanks.equals(_existingmythanks)) {
          return new RoomOpenHelper.ValidationResult(false, "mythanks(com.fenvavel.GPBIBLE.Rooms.EntityMyThanks).\n"
                  + " Expected:\n" + _infomythanks + "\n"
                  + " Found:\n" + _existingmythanks);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "88b2946a403dd8aabb3ca967cf47b1ac", "517f0f819fd2781f850b73725a33bd1d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so changes are tracked on `mythanks` alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mythanks");
  }

  @Override
  public void clearAllTables() {
    // Blocking work, so it is rejected on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `mythanks`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the delete commits. VACUUM runs only when no outer
      // transaction is still open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so it maps to an empty list.
    _typeConvertersMap.put(DaoMTS.class, DaoMTS_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs and no auto-migrations exist for this single-version schema.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public DaoMTS Dao_mts() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check under the lock stops two threads each building one.
    if (_daoMTS != null) {
      return _daoMTS;
    } else {
      synchronized(this) {
        if(_daoMTS == null) {
          _daoMTS = new DaoMTS_Impl(this);
        }
        return _daoMTS;
      }
    }
  }
}
