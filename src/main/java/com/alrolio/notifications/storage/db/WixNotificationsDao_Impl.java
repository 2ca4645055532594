/*
 * Stores notification payloads in the SQLite table notifications_db through Room and reads them
 * back, filtered by notification id, group key or sub-group key. Each write runs one reusable
 * statement inside its own database transaction. Each read takes a pooled query, walks a cursor
 * and maps every row into a payload built from all 21 columns. When a Sentry span is active on the
 * current scope, every call opens a child span and finishes it in a finally block, so the span
 * ends even when the database throws. All methods block the caller.
 */
package com.alrolio.notifications.storage.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alrolio.notifications.storage.models.WixNotificationPayload;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database handle plus five reusable write statements, all set up in the constructor;
 * read queries are instead taken from Room's query pool on each call. A write acquires its cached
 * compiled statement and releases it in a finally block, so the next call can use it again.
 */
@SuppressWarnings("unchecked")
public final class WixNotificationsDao_Impl implements WixNotificationsDao {
  /**
   * Room database that every transaction, statement and query here goes through; the same handle
   * is passed to each statement helper built in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Caches the 21-column INSERT and binds one payload into it on each insert; only addNotification
   * uses it.
   */
  private final EntityInsertionAdapter<WixNotificationPayload> __insertionAdapterOfWixNotificationPayload;

  /**
   * Reusable DELETE keyed by notificationId, bound with a single argument on each call of
   * deleteNotification.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotification;

  /**
   * Reusable DELETE that needs both keys to match: argument 1 is the sub-group key, argument 2 the
   * group key.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotificationsSubGroup;

  /**
   * Reusable DELETE that removes every row of one groupKey, whatever its sub-group.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNotificationsGroup;

  /**
   * Reusable DELETE with no WHERE clause and no arguments, so running it empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Only creates the statement helpers here; each helper asks its createQuery for SQL when Room
   * first needs to compile that statement.
   */
  public WixNotificationsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWixNotificationPayload = new EntityInsertionAdapter<WixNotificationPayload>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a row that breaks a table constraint throw. addNotification then
        // never reaches setTransactionSuccessful, so the whole transaction rolls back. The column
        // order here fixes the 1-based placeholder indexes that bind uses.
        return "INSERT OR ABORT INTO `notifications_db` (`notificationId`,`pingCorrelationId`,`groupKey`,`groupName`,`subGroupKey`,`subGroupTitle`,`style`,`senderId`,`contentTitle`,`contentText`,`contentTextMany`,`sound`,`icon`,`deeplink`,`groupDeeplink`,`subGroupDeeplink`,`data`,`sentTime`,`channelId`,`type`,`extraMetaData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called on each insert with the cached statement; index 1 is notificationId and index 21 is
      // extraMetaData, following the column list above.
      @Override
      protected void bind(SupportSQLiteStatement stmt, WixNotificationPayload value) {
        // Every nullable String is checked first because bindString rejects null, so a null field
        // is stored as SQL NULL through bindNull instead.
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
        if (value.getPingCorrelationId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPingCorrelationId());
        }
        if (value.getGroupKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupKey());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupName());
        }
        if (value.getSubGroupKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubGroupKey());
        }
        if (value.getSubGroupTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubGroupTitle());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStyle());
        }
        if (value.getSenderId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSenderId());
        }
        if (value.getContentTitle() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentTitle());
        }
        if (value.getContentText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContentText());
        }
        if (value.getContentTextMany() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContentTextMany());
        }
        if (value.getSound() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSound());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getIcon());
        }
        if (value.getDeeplink() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDeeplink());
        }
        if (value.getGroupDeeplink() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGroupDeeplink());
        }
        if (value.getSubGroupDeeplink() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSubGroupDeeplink());
        }
        // data is stored as an opaque string like the other text columns; nothing here parses or
        // checks its contents.
        if (value.getData() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getData());
        }
        // sentTime at index 18 is bound with no null branch, so this column always receives a
        // number.
        stmt.bindLong(18, value.getSentTime());
        if (value.getChannelId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getChannelId());
        }
        if (value.getType() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getType());
        }
        if (value.getExtraMetaData() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getExtraMetaData());
        }
      }
    };
    // Each helper below wraps one fixed DELETE whose text createQuery supplies when the statement
    // is compiled.
    this.__preparedStmtOfDeleteNotification = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from notifications_db where notificationId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNotificationsSubGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is subGroupKey then groupKey, which is the order
        // deleteNotificationsSubGroup binds them in.
        final String _query = "delete from notifications_db where subGroupKey=? and groupKey=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNotificationsGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only groupKey is filtered, so rows from every sub-group under that group are removed
        // together.
        final String _query = "delete from notifications_db where groupKey=?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from notifications_db";
        return _query;
      }
    };
  }

  /**
   * Inserts one payload and returns the rowid that SQLite reports for the new row. The insert runs
   * in its own transaction. If insertAndReturnId throws, the success flag is never set and
   * endTransaction rolls the insert back. The child span is marked OK only after a successful
   * insert, and it is finished in the finally block in both cases.
   */
  @Override
  public long addNotification(final WixNotificationPayload notification) {
    // Sentry.getSpan gives the span active on the current scope, or null when none is running;
    // with null, no child is created and the later null checks skip every span call.
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        // The operation "db.sql.room" tags this timing as a Room SQL call, and the description is
        // the DAO interface name; every method here uses the same two strings.
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    // Room check that throws if the calling thread is inside a suspending Room transaction, where
    // a blocking call like this one must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the payload into the cached INSERT, executes it and returns the id
      // SQLite assigned.
      final long _result = __insertionAdapterOfWixNotificationPayload.insertAndReturnId(notification);
      // Must run after the insert and before endTransaction; if it is skipped, endTransaction
      // discards the insert.
      __db.setTransactionSuccessful();
        if (child != null) {
            child.setStatus(SpanStatus.OK);
        }
      return _result;
    } finally {
      // Runs on success and on failure alike, so the transaction is always closed and the span
      // always finished.
      __db.endTransaction();
        if (child != null) {
            child.finish();
        }

    }
  }

  /**
   * Deletes the rows whose notificationId equals the argument and returns how many were removed,
   * for example 1 for a stored id and 0 for an unknown one. The statement is acquired and bound
   * before the transaction starts. It is released in the outer finally, after the transaction has
   * ended.
   */
  @Override
  public int deleteNotification(final String notificationId) {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    __db.assertNotSuspendingTransaction();
    // The outer try below releases this statement even when the transaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotification.acquire();
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because NULL = NULL is never true in SQL, the DELETE then
    // matches no rows and the method returns 0.
    if (notificationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notificationId);
    }
    try {
      // The delete has its own transaction: an exception skips setTransactionSuccessful, so
      // endTransaction rolls back and no row is removed.
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows that this one statement changed.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
          if (child != null) {
              child.setStatus(SpanStatus.OK);
          }

        return _result;
      } finally {
        __db.endTransaction();
          if (child != null) {
              child.finish();
          }
      }
    } finally {
      // Hands the compiled DELETE back to its helper so the next call can reuse it; this runs
      // whether the delete committed or threw.
      __preparedStmtOfDeleteNotification.release(_stmt);
    }
  }

  /**
   * Removes the rows that match both keys, so the same sub-group key under another group is kept.
   * For example, with rows (g1, s1), (g1, s1) and (g2, s1), calling it with s1 and g1 returns 2
   * and leaves the g2 row in place.
   */
  @Override
  public int deleteNotificationsSubGroup(final String subGroup, final String groupKey) {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotificationsSubGroup.acquire();
    int _argIndex = 1;
    if (subGroup == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, subGroup);
    }
    // The second placeholder takes groupKey; swapping the two arguments would match different rows
    // without any error.
    _argIndex = 2;
    // As with every '=?' filter in this class, a null key binds NULL and matches nothing, so rows
    // whose key column is NULL cannot be removed through this method.
    if (groupKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupKey);
    }
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
          if (child != null) {
              child.setStatus(SpanStatus.OK);
          }
        return _result;
      } finally {
        __db.endTransaction();
          if (child != null) {
              child.finish();
          }
      }
    } finally {
      __preparedStmtOfDeleteNotificationsSubGroup.release(_stmt);
    }
  }

  /**
   * Removes every row of the group across all of its sub-groups and returns the count. An unknown
   * or null group returns 0 and leaves the table unchanged.
   */
  @Override
  public int deleteNotificationsGroup(final String groupKey) {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    __db.assertNotSuspendingTransaction();
    // Follows the same acquire, bind, transaction and release order as deleteNotification, with
    // groupKey as the only argument.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotificationsGroup.acquire();
    int _argIndex = 1;
    if (groupKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupKey);
    }
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
          if (child != null) {
              child.setStatus(SpanStatus.OK);
          }

        return _result;
      } finally {
        __db.endTransaction();
          if (child != null) {
              child.finish();
          }
      }
    } finally {
      __preparedStmtOfDeleteNotificationsGroup.release(_stmt);
    }
  }

  /**
   * Empties notifications_db in one transaction. Unlike the other deletes, it returns nothing and
   * binds no arguments. The child span is marked OK only if the delete commits.
   */
  @Override
  public void clear() {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // The changed-row count returned here is dropped; the statement has no placeholders, so it
        // runs straight after acquire.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
          if (child != null) {
              child.setStatus(SpanStatus.OK);
          }
      } finally {
        __db.endTransaction();
          if (child != null) {
              child.finish();
          }
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Reads every stored payload into a new list, which is empty rather than null when the table has
   * no rows. The read runs outside any explicit transaction. Unlike the write methods, the child
   * span is finished but never given a status.
   */
  @Override
  public List<WixNotificationPayload> getAllNotifications() {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    // Ordering by sentTime ascending puts the oldest payload first; rows with equal sentTime come
    // back in no defined order, since sentTime is the only sort key.
    final String _sql = "select * from notifications_db order by sentTime asc";
    // Takes a query object from Room's shared pool, where 0 is the number of bind arguments. It
    // must go back to the pool through release once the cursor is closed, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the live cursor rather than an in-memory copy, and null means
    // the query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so SELECT * may return the
      // columns in any order; a missing column throws here before any row is read.
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      // The list is sized to the cursor's row count, so adding every row never has to grow it.
      final List<WixNotificationPayload> _result = new ArrayList<WixNotificationPayload>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // body never runs on an empty result.
      while (_cursor.moveToNext()) {
        final WixNotificationPayload _item;
        final String _tmpNotificationId;
        // isNull is checked before getString so that a SQL NULL becomes a Java null, mirroring how
        // bind stored null fields.
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        final String _tmpPingCorrelationId;
        if (_cursor.isNull(_cursorIndexOfPingCorrelationId)) {
          _tmpPingCorrelationId = null;
        } else {
          _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        }
        final String _tmpGroupKey;
        if (_cursor.isNull(_cursorIndexOfGroupKey)) {
          _tmpGroupKey = null;
        } else {
          _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        }
        final String _tmpGroupName;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _tmpGroupName = null;
        } else {
          _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final String _tmpSubGroupKey;
        if (_cursor.isNull(_cursorIndexOfSubGroupKey)) {
          _tmpSubGroupKey = null;
        } else {
          _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        }
        final String _tmpSubGroupTitle;
        if (_cursor.isNull(_cursorIndexOfSubGroupTitle)) {
          _tmpSubGroupTitle = null;
        } else {
          _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        }
        final String _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        }
        final String _tmpSenderId;
        if (_cursor.isNull(_cursorIndexOfSenderId)) {
          _tmpSenderId = null;
        } else {
          _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        }
        final String _tmpContentTitle;
        if (_cursor.isNull(_cursorIndexOfContentTitle)) {
          _tmpContentTitle = null;
        } else {
          _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        }
        final String _tmpContentText;
        if (_cursor.isNull(_cursorIndexOfContentText)) {
          _tmpContentText = null;
        } else {
          _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        }
        final String _tmpContentTextMany;
        if (_cursor.isNull(_cursorIndexOfContentTextMany)) {
          _tmpContentTextMany = null;
        } else {
          _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        }
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDeeplink;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmpDeeplink = null;
        } else {
          _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        }
        final String _tmpGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfGroupDeeplink)) {
          _tmpGroupDeeplink = null;
        } else {
          _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        }
        final String _tmpSubGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfSubGroupDeeplink)) {
          _tmpSubGroupDeeplink = null;
        } else {
          _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final long _tmpSentTime;
        // sentTime is read with no null check, matching bind, which always stores a number in this
        // column.
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpExtraMetaData;
        if (_cursor.isNull(_cursorIndexOfExtraMetaData)) {
          _tmpExtraMetaData = null;
        } else {
          _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        }
        // Constructor arguments follow the same 21-column order as the INSERT, with sentTime in
        // position 18; reordering either side would put values into the wrong fields.
        _item = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup order is cursor closed, span finished, query returned to the pool; it runs even if
      // a column lookup or row read throws.
      _cursor.close();
        if (child != null) {
          child.finish();
        }
      _statement.release();
    }
  }

  /**
   * Returns the number of rows in notifications_db, for example 0 for an empty table and 3 after
   * three inserts with no deletes.
   */
  @Override
  public int count() {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    final String _sql = "select count(*) from notifications_db";
    // There are no bind arguments, so the pooled query is taken with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even for an empty table, holding 0, so the else branch only covers
      // a cursor that cannot move to its first row.
      if (_cursor.moveToFirst()) {
        // Column 0 holds the single COUNT(*) value, which getInt reads as an int.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
        if (child != null) {
            child.finish();
        }
      _statement.release();
    }
  }

  /**
   * Lists each distinct subGroupKey found under one group, in no guaranteed order because the
   * query has no ORDER BY. For rows (g1, s1), (g1, s2) and (g1, s1) it returns s1 and s2 once
   * each. Rows with a NULL subGroupKey add a single null entry, because DISTINCT treats all NULLs
   * as one value.
   */
  @Override
  public List<String> getSubGroupsInGroup(final String groupKey) {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    final String _sql = "select distinct subGroupKey from notifications_db where groupKey=?";
    // Pooled query sized for one bind argument, which the groupKey below fills.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list gets one entry per distinct value, so its size equals the number of cursor rows.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Only one column is selected, so index 0 is read directly instead of looking the column
        // up by name.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
        if (child != null) {
          child.finish();
        }
      _statement.release();
    }
  }

  /**
   * Returns the payloads of one sub-group inside one group. Both keys must match: argument 1 is
   * subGroupKey and argument 2 is groupKey, the order the SQL uses. A null for either key matches
   * no rows and yields an empty list.
   */
  @Override
  public List<WixNotificationPayload> getNotificationsBySubGroup(final String subGroupKey,
      final String groupKey) {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    // Ascending sentTime makes element 0 of the result the oldest payload in the sub-group.
    final String _sql = "select * from notifications_db where subGroupKey=? and groupKey=? order by sentTime asc";
    // The 2 must equal the number of placeholders in the SQL, because the pooled query is sized by
    // this count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (subGroupKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subGroupKey);
    }
    _argIndex = 2;
    if (groupKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      final List<WixNotificationPayload> _result = new ArrayList<WixNotificationPayload>(_cursor.getCount());
      // Each row becomes a new payload, using the same per-column null handling as
      // getAllNotifications.
      while (_cursor.moveToNext()) {
        final WixNotificationPayload _item;
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        final String _tmpPingCorrelationId;
        if (_cursor.isNull(_cursorIndexOfPingCorrelationId)) {
          _tmpPingCorrelationId = null;
        } else {
          _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        }
        final String _tmpGroupKey;
        if (_cursor.isNull(_cursorIndexOfGroupKey)) {
          _tmpGroupKey = null;
        } else {
          _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        }
        final String _tmpGroupName;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _tmpGroupName = null;
        } else {
          _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final String _tmpSubGroupKey;
        if (_cursor.isNull(_cursorIndexOfSubGroupKey)) {
          _tmpSubGroupKey = null;
        } else {
          _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        }
        final String _tmpSubGroupTitle;
        if (_cursor.isNull(_cursorIndexOfSubGroupTitle)) {
          _tmpSubGroupTitle = null;
        } else {
          _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        }
        final String _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        }
        final String _tmpSenderId;
        if (_cursor.isNull(_cursorIndexOfSenderId)) {
          _tmpSenderId = null;
        } else {
          _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        }
        final String _tmpContentTitle;
        if (_cursor.isNull(_cursorIndexOfContentTitle)) {
          _tmpContentTitle = null;
        } else {
          _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        }
        final String _tmpContentText;
        if (_cursor.isNull(_cursorIndexOfContentText)) {
          _tmpContentText = null;
        } else {
          _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        }
        final String _tmpContentTextMany;
        if (_cursor.isNull(_cursorIndexOfContentTextMany)) {
          _tmpContentTextMany = null;
        } else {
          _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        }
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDeeplink;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmpDeeplink = null;
        } else {
          _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        }
        final String _tmpGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfGroupDeeplink)) {
          _tmpGroupDeeplink = null;
        } else {
          _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        }
        final String _tmpSubGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfSubGroupDeeplink)) {
          _tmpSubGroupDeeplink = null;
        } else {
          _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final long _tmpSentTime;
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpExtraMetaData;
        if (_cursor.isNull(_cursorIndexOfExtraMetaData)) {
          _tmpExtraMetaData = null;
        } else {
          _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        }
        _item = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
        if (child != null) {
          child.finish();
        }
      _statement.release();
    }
  }

  /**
   * Returns every payload with the given groupKey across all of its sub-groups. The query has no
   * ORDER BY, so unlike the sub-group and full-table reads the list comes back in whatever order
   * SQLite yields the rows, and callers cannot rely on sentTime order.
   */
  @Override
   public List<WixNotificationPayload> getNotificationsByGroup(final String groupKey) {
      ISpan span = Sentry.getSpan();
      ISpan child = null;
      if (span != null) {
          child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
      }
    final String _sql = "select * from notifications_db where groupKey=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      final List<WixNotificationPayload> _result = new ArrayList<WixNotificationPayload>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WixNotificationPayload _item;
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        final String _tmpPingCorrelationId;
        if (_cursor.isNull(_cursorIndexOfPingCorrelationId)) {
          _tmpPingCorrelationId = null;
        } else {
          _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        }
        final String _tmpGroupKey;
        if (_cursor.isNull(_cursorIndexOfGroupKey)) {
          _tmpGroupKey = null;
        } else {
          _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        }
        final String _tmpGroupName;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _tmpGroupName = null;
        } else {
          _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final String _tmpSubGroupKey;
        if (_cursor.isNull(_cursorIndexOfSubGroupKey)) {
          _tmpSubGroupKey = null;
        } else {
          _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        }
        final String _tmpSubGroupTitle;
        if (_cursor.isNull(_cursorIndexOfSubGroupTitle)) {
          _tmpSubGroupTitle = null;
        } else {
          _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        }
        final String _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        }
        final String _tmpSenderId;
        if (_cursor.isNull(_cursorIndexOfSenderId)) {
          _tmpSenderId = null;
        } else {
          _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        }
        final String _tmpContentTitle;
        if (_cursor.isNull(_cursorIndexOfContentTitle)) {
          _tmpContentTitle = null;
        } else {
          _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        }
        final String _tmpContentText;
        if (_cursor.isNull(_cursorIndexOfContentText)) {
          _tmpContentText = null;
        } else {
          _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        }
        final String _tmpContentTextMany;
        if (_cursor.isNull(_cursorIndexOfContentTextMany)) {
          _tmpContentTextMany = null;
        } else {
          _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        }
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDeeplink;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmpDeeplink = null;
        } else {
          _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        }
        final String _tmpGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfGroupDeeplink)) {
          _tmpGroupDeeplink = null;
        } else {
          _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        }
        final String _tmpSubGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfSubGroupDeeplink)) {
          _tmpSubGroupDeeplink = null;
        } else {
          _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final long _tmpSentTime;
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpExtraMetaData;
        if (_cursor.isNull(_cursorIndexOfExtraMetaData)) {
          _tmpExtraMetaData = null;
        } else {
          _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        }
        _item = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
        if (child != null) {
          child.finish();
        }
      _statement.release();
    }
  }

  /**
   * Looks up one payload by notificationId and returns it, or null when nothing matches. LIMIT 1
   * caps the result at a single row, so if several rows shared an id, only the first one SQLite
   * returned would be mapped.
   */
  @Override
  public WixNotificationPayload geNotificationById(final String notificationById) {
    ISpan span = Sentry.getSpan();
    ISpan child = null;
    if (span != null) {
        child = span.startChild("db.sql.room", "com.alrolio.notifications.storage.db.WixNotificationsDao");
    }
    final String _sql = "select * from notifications_db where notificationId=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (notificationById == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notificationById);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfPingCorrelationId = CursorUtil.getColumnIndexOrThrow(_cursor, "pingCorrelationId");
      final int _cursorIndexOfGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "groupKey");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfSubGroupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupKey");
      final int _cursorIndexOfSubGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupTitle");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "senderId");
      final int _cursorIndexOfContentTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTitle");
      final int _cursorIndexOfContentText = CursorUtil.getColumnIndexOrThrow(_cursor, "contentText");
      final int _cursorIndexOfContentTextMany = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextMany");
      final int _cursorIndexOfSound = CursorUtil.getColumnIndexOrThrow(_cursor, "sound");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDeeplink");
      final int _cursorIndexOfSubGroupDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "subGroupDeeplink");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTime");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfExtraMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraMetaData");
      final WixNotificationPayload _result;
      // One moveToFirst replaces the loop used by the list reads, because at most one row can come
      // back.
      if (_cursor.moveToFirst()) {
        final String _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        } else {
          _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        }
        final String _tmpPingCorrelationId;
        if (_cursor.isNull(_cursorIndexOfPingCorrelationId)) {
          _tmpPingCorrelationId = null;
        } else {
          _tmpPingCorrelationId = _cursor.getString(_cursorIndexOfPingCorrelationId);
        }
        final String _tmpGroupKey;
        if (_cursor.isNull(_cursorIndexOfGroupKey)) {
          _tmpGroupKey = null;
        } else {
          _tmpGroupKey = _cursor.getString(_cursorIndexOfGroupKey);
        }
        final String _tmpGroupName;
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _tmpGroupName = null;
        } else {
          _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final String _tmpSubGroupKey;
        if (_cursor.isNull(_cursorIndexOfSubGroupKey)) {
          _tmpSubGroupKey = null;
        } else {
          _tmpSubGroupKey = _cursor.getString(_cursorIndexOfSubGroupKey);
        }
        final String _tmpSubGroupTitle;
        if (_cursor.isNull(_cursorIndexOfSubGroupTitle)) {
          _tmpSubGroupTitle = null;
        } else {
          _tmpSubGroupTitle = _cursor.getString(_cursorIndexOfSubGroupTitle);
        }
        final String _tmpStyle;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmpStyle = null;
        } else {
          _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        }
        final String _tmpSenderId;
        if (_cursor.isNull(_cursorIndexOfSenderId)) {
          _tmpSenderId = null;
        } else {
          _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
        }
        final String _tmpContentTitle;
        if (_cursor.isNull(_cursorIndexOfContentTitle)) {
          _tmpContentTitle = null;
        } else {
          _tmpContentTitle = _cursor.getString(_cursorIndexOfContentTitle);
        }
        final String _tmpContentText;
        if (_cursor.isNull(_cursorIndexOfContentText)) {
          _tmpContentText = null;
        } else {
          _tmpContentText = _cursor.getString(_cursorIndexOfContentText);
        }
        final String _tmpContentTextMany;
        if (_cursor.isNull(_cursorIndexOfContentTextMany)) {
          _tmpContentTextMany = null;
        } else {
          _tmpContentTextMany = _cursor.getString(_cursorIndexOfContentTextMany);
        }
        final String _tmpSound;
        if (_cursor.isNull(_cursorIndexOfSound)) {
          _tmpSound = null;
        } else {
          _tmpSound = _cursor.getString(_cursorIndexOfSound);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDeeplink;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmpDeeplink = null;
        } else {
          _tmpDeeplink = _cursor.getString(_cursorIndexOfDeeplink);
        }
        final String _tmpGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfGroupDeeplink)) {
          _tmpGroupDeeplink = null;
        } else {
          _tmpGroupDeeplink = _cursor.getString(_cursorIndexOfGroupDeeplink);
        }
        final String _tmpSubGroupDeeplink;
        if (_cursor.isNull(_cursorIndexOfSubGroupDeeplink)) {
          _tmpSubGroupDeeplink = null;
        } else {
          _tmpSubGroupDeeplink = _cursor.getString(_cursorIndexOfSubGroupDeeplink);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final long _tmpSentTime;
        _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpExtraMetaData;
        if (_cursor.isNull(_cursorIndexOfExtraMetaData)) {
          _tmpExtraMetaData = null;
        } else {
          _tmpExtraMetaData = _cursor.getString(_cursorIndexOfExtraMetaData);
        }
        // Built only from the first row; with LIMIT 1 there is no further row to read.
        _result = new WixNotificationPayload(_tmpNotificationId,_tmpPingCorrelationId,_tmpGroupKey,_tmpGroupName,_tmpSubGroupKey,_tmpSubGroupTitle,_tmpStyle,_tmpSenderId,_tmpContentTitle,_tmpContentText,_tmpContentTextMany,_tmpSound,_tmpIcon,_tmpDeeplink,_tmpGroupDeeplink,_tmpSubGroupDeeplink,_tmpData,_tmpSentTime,_tmpChannelId,_tmpType,_tmpExtraMetaData);
      } else {
        // This is the only null return: an id that is absent from the table, or a null id bound as
        // NULL, ends here.
        _result = null;
      }
      return _result;
    } finally {
      // Same cleanup order as the list reads: cursor closed, span finished, pooled query released.
      _cursor.close();
        if (child != null) {
          child.finish();
        }
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to a String or a long, which Room binds and
   * reads directly without any type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
