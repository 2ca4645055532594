/*
 * Opens and checks the SQLite file behind WixNotificationsDB through Room. On the first open,
 * createOpenHelper's delegate creates notifications_db and Room's identity record. On later opens,
 * it checks the live table against the expected columns and hands the database to the invalidation
 * tracker. clearAllTables wipes the rows, and wixNotificationsDAO builds one shared DAO on first
 * use. The hash passed to RoomOpenHelper must equal the one written in createAllTables, or Room
 * treats the schema as changed.
 */
package com.alrolio.notifications.storage.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of WixNotificationsDB, written as Room generates it: the schema of the
 * notifications_db table (version 1), its check on open, and the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WixNotificationsDB_Impl extends WixNotificationsDB {
  // volatile makes the DAO written inside the synchronized block visible to threads on the
  // unlocked fast path of wixNotificationsDAO.
  private volatile WixNotificationsDao _wixNotificationsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1, so an existing file at another version goes through
    // Room's migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // notificationId is the primary key, so the table holds at most one row per id. Only
        // notificationId and sentTime are NOT NULL, and every other column accepts null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notifications_db` (`notificationId` TEXT NOT NULL, `pingCorrelationId` TEXT, `groupKey` TEXT, `groupName` TEXT, `subGroupKey` TEXT, `subGroupTitle` TEXT, `style` TEXT, `senderId` TEXT, `contentTitle` TEXT, `contentText` TEXT, `contentTextMany` TEXT, `sound` TEXT, `icon` TEXT, `deeplink` TEXT, `groupDeeplink` TEXT, `subGroupDeeplink` TEXT, `data` TEXT, `sentTime` INTEGER NOT NULL, `channelId` TEXT, `type` TEXT, `extraMetaData` TEXT, PRIMARY KEY(`notificationId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This row stores the identity hash that RoomOpenHelper reads back on later opens to
        // detect a schema change.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a502e22f8dd202961ee75f2954ea73e7')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops the only table, losing all stored payloads, and then tells the registered
        // callbacks that a destructive migration happened.
        db.execSQL("DROP TABLE IF EXISTS `notifications_db`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file, letting registered callbacks react to the new
      // database.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database field and invalidation tracker are set up before user callbacks run, so
        // those callbacks can already work through Room.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears FTS sync triggers before a migration, although this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each column records its name, SQL type, NOT NULL flag and primary-key position, which is
        // 1 only for notificationId and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsNotificationsDb = new HashMap<String, TableInfo.Column>(21);
        _columnsNotificationsDb.put("notificationId", new TableInfo.Column("notificationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("pingCorrelationId", new TableInfo.Column("pingCorrelationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("groupKey", new TableInfo.Column("groupKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("subGroupKey", new TableInfo.Column("subGroupKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("subGroupTitle", new TableInfo.Column("subGroupTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("style", new TableInfo.Column("style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("senderId", new TableInfo.Column("senderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("contentTitle", new TableInfo.Column("contentTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("contentText", new TableInfo.Column("contentText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("contentTextMany", new TableInfo.Column("contentTextMany", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("sound", new TableInfo.Column("sound", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("deeplink", new TableInfo.Column("deeplink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("groupDeeplink", new TableInfo.Column("groupDeeplink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("subGroupDeeplink", new TableInfo.Column("subGroupDeeplink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("sentTime", new TableInfo.Column("sentTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationsDb.put("extraMetaData", new TableInfo.Column("extraMetaData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // There are no foreign keys or indices, so the comparison below turns on the columns
        // alone.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationsDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationsDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationsDb = new TableInfo("notifications_db", _columnsNotificationsDb, _foreignKeysNotificationsDb, _indicesNotificationsDb);
        final TableInfo _existingNotificationsDb = TableInfo.read(db, "notifications_db");
        // Any difference from the live table, such as an extra column or a changed NOT NULL flag,
        // fails validation. The message carries both shapes, and Room then refuses to open the
        // database.
        if (!_infoNotificationsDb.equals(_existingNotificationsDb)) {
          return new RoomOpenHelper.ValidationResult(false, "notifications_db(com.alrolio.notifications.storage.models.WixNotificationPayload).\n"
                  + " Expected:\n" + _infoNotificationsDb + "\n"
                  + " Found:\n" + _existingNotificationsDb);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a502e22f8dd202961ee75f2954ea73e7", "a502e22f8dd202961ee75f2954ea73e7");
    // Builds the SQLite helper through the configured factory, using the database name and the
    // callback above. The file is opened when it is first read or written.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, the tracker watches notifications_db alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notifications_db");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed when the database was
    // built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes the rows but keeps the table, so the schema check on later opens still passes.
      _db.execSQL("DELETE FROM `notifications_db`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when the delete throws, and without setTransactionSuccessful the delete is
      // rolled back.
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file, so VACUUM can then shrink
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converters the DAO needs, so Room can check that they were supplied.
    _typeConvertersMap.put(WixNotificationsDao.class, WixNotificationsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both methods return empty
    // collections.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public WixNotificationsDao wixNotificationsDAO() {
    // The first check avoids locking once the DAO exists. The second check, inside the lock, stops
    // two racing threads from each building one.
    if (_wixNotificationsDao != null) {
      return _wixNotificationsDao;
    } else {
      synchronized(this) {
        if(_wixNotificationsDao == null) {
          _wixNotificationsDao = new WixNotificationsDao_Impl(this);
        }
        return _wixNotificationsDao;
      }
    }
  }
}
