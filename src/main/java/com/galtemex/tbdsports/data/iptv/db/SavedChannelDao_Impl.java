/*
 * Stores string keys in the saved_channels table through Room and reads them back as a list.
 * Inserts go through an EntityInsertionAdapter using INSERT OR REPLACE, so saving a key that
 * already exists leaves a single row. Deletes use three SharedSQLiteStatements: one for an exact
 * key, one for a LIKE pattern and one for every row. Every write method asserts it is not inside a
 * suspending transaction and runs in its own transaction, and each acquired shared statement is
 * released in a finally block so later calls can reuse it.
 */
package com.galtemex.tbdsports.data.iptv.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SavedChannelDao_Impl implements SavedChannelDao {
  private final RoomDatabase __db;

  /**
   * Writes one row per entity, binding the entity's key to the single placeholder; a duplicate key
   * replaces the existing row instead of raising a constraint error.
   */
  private final EntityInsertionAdapter<SavedChannelEntity> __insertionAdapterOfSavedChannelEntity;

  /**
   * Each shared statement is acquired for a call and must be released afterwards so it can be
   * handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPattern;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SavedChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedChannelEntity = new EntityInsertionAdapter<SavedChannelEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `saved_channels` (`key`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SavedChannelEntity entity) {
        statement.bindString(1, entity.getKey());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM saved_channels WHERE `key` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPattern = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE takes the caller's wildcards, so a pattern such as "news%" deletes every key
        // starting with "news"; SQLite's LIKE ignores ASCII case by default, so "NEWS%" matches
        // too.
        final String _query = "DELETE FROM saved_channels WHERE `key` LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM saved_channels";
        return _query;
      }
    };
  }

  /**
   * Empty because the only column written is a plain string, which needs no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final SavedChannelEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfSavedChannelEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<SavedChannelEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction, so a failure part way through leaves none of the
      // items stored.
      __insertionAdapterOfSavedChannelEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String key) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the try, and the outer finally releases it even
    // if the delete or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, key);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteByPattern(final String pattern) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPattern.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, pattern);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByPattern.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<String> getAllKeys() {
    // Reads the shared query pool; the value itself is not used
    final TreeMap _pool = RoomSQLiteQuery.queryPool;
    final String _sql = "SELECT `key` FROM saved_channels";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory first, and null means there is no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Capacity is the row count, so the list never grows while reading; an empty table yields an
      // empty list, not null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query is released back to Room's shared pool.
      _cursor.close();
      _statement.release();
    }
  }
}
