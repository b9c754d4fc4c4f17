/*
 * Writes and reads the single metadata row holding the next playlist id and next channel id.
 * upsert replaces a row by its primary key, while get reads only the row whose id is 1, so an
 * upsert becomes visible to get only when its entity id is 1.
 */
package com.galtemex.tbdsports.data.iptv.db;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IptvMetaDao_Impl implements IptvMetaDao {
  private final RoomDatabase __db;

  // The statement uses INSERT OR REPLACE, so writing an entity whose id already exists replaces
  // that whole row instead of failing.
  private final EntityInsertionAdapter<IptvMetaEntity> __insertionAdapterOfIptvMetaEntity;

  public IptvMetaDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIptvMetaEntity = new EntityInsertionAdapter<IptvMetaEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `iptv_meta` (`id`,`nextPlaylistId`,`nextChannelId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final IptvMetaEntity entity) {
        // Bind indices 1 to 3 follow the column order of the INSERT statement.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getNextPlaylistId());
        statement.bindLong(3, entity.getNextChannelId());
      }
    };
  }

  @Override
  public void upsert(final IptvMetaEntity meta) {
    // The write runs in its own transaction. endTransaction in finally rolls it back if the insert
    // throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIptvMetaEntity.insert(meta);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public IptvMetaEntity get() {
    final TreeMap _queryPool = RoomSQLiteQuery.queryPool;
    // The id is fixed at 1, and the method returns null when no such row exists yet. Example:
    // after upsert(1, 5, 40), get returns an entity with nextPlaylistId 5 and nextChannelId 40.
    final String _sql = "SELECT * FROM iptv_meta WHERE id = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a column is missing from the result, rather than reading a
      // wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNextPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "nextPlaylistId");
      final int _cursorIndexOfNextChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "nextChannelId");
      final IptvMetaEntity _result;
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpNextPlaylistId;
        _tmpNextPlaylistId = _cursor.getLong(_cursorIndexOfNextPlaylistId);
        final long _tmpNextChannelId;
        _tmpNextChannelId = _cursor.getLong(_cursorIndexOfNextChannelId);
        _result = new IptvMetaEntity(_tmpId,_tmpNextPlaylistId,_tmpNextChannelId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
