/*
 * Stores and reads IPTV channel rows in the channels SQLite table through Room, mapping each row
 * to and from a ChannelEntity by column name. Writes go through a reusable insert adapter and two
 * shared DELETE statements, each run inside a database transaction. One-shot reads bind their
 * arguments into a pooled RoomSQLiteQuery, copy the cursor into objects, and close the cursor and
 * release the query in finally. The list screens instead get LimitOffsetPagingSource objects that
 * rerun the same bound query page by page and invalidate when the tables they name change.
 * Browsing, search, the browsable count, category counts and the saved view leave out rows whose
 * isAdult flag is set, while lookups by id or stream URL, the plain count and the limited playlist
 * list keep them.
 */
package com.galtemex.tbdsports.data.iptv.db;

import android.database.Cursor;

import com.galtemex.tbdsports.data.iptv.ChannelEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.paging.PagingSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
public final class ChannelDao_Impl implements ChannelDao {
  // Every query and transaction runs against this database, and it is also handed to each
  // statement holder and paging source so they all work through Room's connection and invalidation
  // tracking.
  private final RoomDatabase __db;

  // Holds one compiled INSERT that insertAll reuses for every row in the list; the raw type is why
  // the bind(Object) overload below has to cast.
  private final EntityInsertionAdapter __insertionAdapterOfChannelEntity;

  // Shared DELETE for one playlist; each acquire must be paired with a release, as
  // deleteByPlaylistId does, so the compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

  // Shared DELETE for the whole table, acquired and released the same way by deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only creates the statement holders; each one supplies its SQL through createQuery when Room
  // asks for it.
  public ChannelDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: a row that breaks a key or unique constraint on channels is skipped without
        // error, so inserting a channel that is already stored keeps the stored row and does not
        // abort the rest of the batch.
        return "INSERT OR IGNORE INTO `channels` (`id`,`playlistId`,`name`,`streamUrl`,`groupTitle`,`logoUrl`,`categoryTitle`,`isAdult`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Fills the eight placeholders in the same order as the column list in createQuery, so index
      // 1 is id and index 8 is isAdult; reordering one side without the other would store values
      // in the wrong columns.
      public void bind(final SupportSQLiteStatement statement, final ChannelEntity entity) {
        // The id is bound exactly as the entity holds it, so the caller's id value is what gets
        // stored.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPlaylistId());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getStreamUrl());
        // groupTitle and logoUrl are the only columns that are bound as SQL NULL when absent;
        // name, streamUrl and categoryTitle are bound as they are.
        if (entity.getGroupTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getGroupTitle());
        }
        if (entity.getLogoUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLogoUrl());
        }
        statement.bindString(7, entity.getCategoryTitle());
        // isAdult is stored as the integer 1 or 0; every reader in this class turns it back into a
        // boolean with != 0.
        final int _tmp = entity.isAdult() ? 1 : 0;
        statement.bindLong(8, _tmp);
      }

      // Untyped entry point used by the adapter; forwards to the typed binder.
      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (ChannelEntity) entity);
      }
    };
    this.__preparedStmtOfDeleteByPlaylistId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channels WHERE playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channels";
        return _query;
      }
    };
  }

  // Room reads this list; it is empty because the one boolean column is converted inline and no
  // type converter class is involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<ChannelEntity> channels) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // instead of running the insert.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction: either every row is committed, or if an insert
    // throws, endTransaction in finally rolls all of them back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelEntity.insert(channels);
      // Marks the transaction for commit; this is skipped when insert throws, and endTransaction
      // then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlaylistId(final long playlistId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement; the outer finally returns it whatever happens inside.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
    int _argIndex = 1;
    // The playlist id fills the single placeholder; every channel of that playlist is removed, and
    // no matching rows simply deletes nothing.
    _stmt.bindLong(_argIndex, playlistId);
    // The outer try releases the statement and the inner try ends the transaction, so the
    // transaction is always closed before the statement is handed back.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByPlaylistId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Empties the channels table for every playlist at once, using the same acquire, transaction
    // and release order as deleteByPlaylistId.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public boolean exists(final long id) {
    // EXISTS always yields a single row holding 1 or 0, so the branch below that returns false is
    // reached only if the cursor is unexpectedly empty.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM channels WHERE id = ?)";
    // Borrows a pooled query with room for one argument; release in finally gives it back after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory, and null means no cancellation signal
    // is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the paged browse list for one playlist with optional category and text filters, sorted
  // by name ignoring case. The seven placeholders are playlistId, then categoryTitle twice, then
  // query four times.
  @Override
  public PagingSource pagingSourceForPlaylist(final long playlistId,
      final String query, final String categoryTitle) {
    final String _sql = "\n"
            + "        SELECT * FROM channels\n"
            + "        WHERE playlistId = ?\n"
            + "          AND isAdult = 0\n"
            + "          AND (? IS NULL OR categoryTitle = ?)\n"
            + "          AND (\n"
            + "            ? = ''\n"
            + "            OR name LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "            OR IFNULL(groupTitle, '') LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "            OR categoryTitle LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "          )\n"
            + "        ORDER BY name COLLATE NOCASE\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    // Putting categoryTitle into both slots lets null switch the category filter off, for example
    // null gives NULL IS NULL, which is true for every row, while 'News' keeps only rows whose
    // categoryTitle equals 'News' exactly.
    if (categoryTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryTitle);
    }
    _argIndex = 3;
    if (categoryTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryTitle);
    }
    _argIndex = 4;
    // An empty query satisfies the ? = '' term and skips text matching. Otherwise query is matched
    // as a substring of name, group or category with ESCAPE '\\', so a % or _ only matches
    // literally when the caller puts a backslash before it. SQLite LIKE ignores ASCII case, so
    // 'sky' matches 'Sky One'.
    _statement.bindString(_argIndex, query);
    _argIndex = 5;
    _statement.bindString(_argIndex, query);
    _argIndex = 6;
    _statement.bindString(_argIndex, query);
    _argIndex = 7;
    _statement.bindString(_argIndex, query);
    // Room's offset paging source reruns this statement with LIMIT and OFFSET for each page and
    // invalidates itself when the channels table changes, so inserts and deletes lead to a fresh
    // load.
    return new LimitOffsetPagingSource(_statement, __db, "channels") {
      @Override
      public List<ChannelEntity> convertRows(final Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(cursor, "streamUrl");
        final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
        final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
        final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(cursor, "categoryTitle");
        final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(cursor, "isAdult");
        // Sized from the page's row count so the list does not need to grow while filling.
        final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ChannelEntity _item;
          final long _tmpId;
          _tmpId = cursor.getLong(_cursorIndexOfId);
          final long _tmpPlaylistId;
          _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final String _tmpStreamUrl;
          _tmpStreamUrl = cursor.getString(_cursorIndexOfStreamUrl);
          final String _tmpGroupTitle;
          // Only groupTitle and logoUrl are checked for NULL here; the other columns are read
          // directly.
          if (cursor.isNull(_cursorIndexOfGroupTitle)) {
            _tmpGroupTitle = null;
          } else {
            _tmpGroupTitle = cursor.getString(_cursorIndexOfGroupTitle);
          }
          final String _tmpLogoUrl;
          if (cursor.isNull(_cursorIndexOfLogoUrl)) {
            _tmpLogoUrl = null;
          } else {
            _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
          }
          final String _tmpCategoryTitle;
          _tmpCategoryTitle = cursor.getString(_cursorIndexOfCategoryTitle);
          final boolean _tmpIsAdult;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfIsAdult);
          // Any nonzero stored value reads as true.
          _tmpIsAdult = _tmp != 0;
          _item = new ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpStreamUrl,_tmpGroupTitle,_tmpLogoUrl,_tmpCategoryTitle,_tmpIsAdult);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  // Paged search across every playlist, sorted by channel name ignoring case. Unlike
  // pagingSourceForPlaylist, there is no empty-query shortcut, but an empty query still returns
  // every non-adult row, because the pattern becomes '%%' and IFNULL turns a missing group into
  // '', which always matches. The inner join drops any channel whose playlistId has no row in
  // playlists.
  @Override
  public PagingSource searchPagingSource(final String query) {
    // The playlist name is aliased to playlistName so it does not clash with the channel's own
    // name column, which convertRows reads as name; searching 'sport' also returns every channel
    // of a playlist named 'My Sports'.
    final String _sql = "\n"
            + "        SELECT c.*, p.name AS playlistName\n"
            + "        FROM channels c\n"
            + "        INNER JOIN playlists p ON p.id = c.playlistId\n"
            + "        WHERE c.isAdult = 0\n"
            + "          AND (\n"
            + "            c.name LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "            OR IFNULL(c.groupTitle, '') LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "            OR c.categoryTitle LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "            OR p.name LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "          )\n"
            + "        ORDER BY c.name COLLATE NOCASE\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    _argIndex = 2;
    _statement.bindString(_argIndex, query);
    _argIndex = 3;
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    _statement.bindString(_argIndex, query);
    // Both tables are named, so the source invalidates when either channels or playlists changes,
    // such as when a playlist is renamed.
    return new LimitOffsetPagingSource(_statement, __db, "channels", "playlists") {
      @Override
      public List<ChannelSearchRow> convertRows(final Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(cursor, "streamUrl");
        final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
        final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
        final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(cursor, "categoryTitle");
        final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(cursor, "isAdult");
        final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(cursor, "playlistName");
        final List<ChannelSearchRow> _result = new ArrayList<ChannelSearchRow>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ChannelSearchRow _item;
          final String _tmpPlaylistName;
          _tmpPlaylistName = cursor.getString(_cursorIndexOfPlaylistName);
          final ChannelEntity _tmpChannel;
          final long _tmpId;
          _tmpId = cursor.getLong(_cursorIndexOfId);
          final long _tmpPlaylistId;
          _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final String _tmpStreamUrl;
          _tmpStreamUrl = cursor.getString(_cursorIndexOfStreamUrl);
          final String _tmpGroupTitle;
          if (cursor.isNull(_cursorIndexOfGroupTitle)) {
            _tmpGroupTitle = null;
          } else {
            _tmpGroupTitle = cursor.getString(_cursorIndexOfGroupTitle);
          }
          final String _tmpLogoUrl;
          if (cursor.isNull(_cursorIndexOfLogoUrl)) {
            _tmpLogoUrl = null;
          } else {
            _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
          }
          final String _tmpCategoryTitle;
          _tmpCategoryTitle = cursor.getString(_cursorIndexOfCategoryTitle);
          final boolean _tmpIsAdult;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfIsAdult);
          _tmpIsAdult = _tmp != 0;
          _tmpChannel = new ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpStreamUrl,_tmpGroupTitle,_tmpLogoUrl,_tmpCategoryTitle,_tmpIsAdult);
          _item = new ChannelSearchRow(_tmpChannel,_tmpPlaylistName);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  // COUNT(*) always returns exactly one row, so a playlist without channels gives 0; adult rows
  // are counted here, unlike countBrowsableByPlaylist.
  @Override
  public int countByPlaylist(final long playlistId) {
    final String _sql = "SELECT COUNT(*) FROM channels WHERE playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts only non-adult rows, which is the number pagingSourceForPlaylist lists for this
  // playlist when the category is null and the query is empty.
  @Override
  public int countBrowsableByPlaylist(final long playlistId) {
    final String _sql = "SELECT COUNT(*) FROM channels WHERE playlistId = ? AND isAdult = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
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
  public boolean hasBrowsableChannels() {
    // Looks across all playlists at once; EXISTS with LIMIT 1 lets SQLite stop at the first
    // non-adult row it finds.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM channels WHERE isAdult = 0 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns category titles with their non-adult channel counts for one playlist. Grouping uses
  // the exact stored title, so 'News' and 'news' become two rows, while sorting ignores case;
  // three 'News' rows and one 'Kids' row give (Kids, 1) then (News, 3).
  @Override
  public List<CategoryCountRow> getCategoryCounts(final long playlistId) {
    final String _sql = "\n"
            + "        SELECT categoryTitle AS title, COUNT(*) AS count\n"
            + "        FROM channels\n"
            + "        WHERE playlistId = ? AND isAdult = 0\n"
            + "        GROUP BY categoryTitle\n"
            + "        ORDER BY categoryTitle COLLATE NOCASE\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A playlist with no matching rows yields an empty list, not null.
      final List<CategoryCountRow> _result = new ArrayList<CategoryCountRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CategoryCountRow _item;
        final String _tmpTitle;
        // Read by position: column 0 is title and column 1 is count, following the SELECT order.
        _tmpTitle = _cursor.getString(0);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(1);
        _item = new CategoryCountRow(_tmpTitle,_tmpCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same filters, ordering and placeholder order as pagingSourceForPlaylist, but only channels
  // that have a saved_channels row whose key is playlistId, a bar, then streamUrl. For example,
  // playlist 5 with stream URL u1 matches the key '5|u1'. The match therefore depends on playlist
  // and stream URL, not on the channel's id.
  @Override
  public PagingSource pagingSourceForSavedPlaylist(final long playlistId,
      final String query, final String categoryTitle) {
    final String _sql = "\n"
            + "        SELECT c.* FROM channels c\n"
            + "        INNER JOIN saved_channels s ON s.`key` = (c.playlistId || '|' || c.streamUrl)\n"
            + "        WHERE c.playlistId = ?\n"
            + "          AND c.isAdult = 0\n"
            + "          AND (? IS NULL OR c.categoryTitle = ?)\n"
            + "          AND (\n"
            + "            ? = ''\n"
            + "            OR c.name LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "            OR IFNULL(c.groupTitle, '') LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "            OR c.categoryTitle LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "          )\n"
            + "        ORDER BY c.name COLLATE NOCASE\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    if (categoryTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryTitle);
    }
    _argIndex = 3;
    if (categoryTitle == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryTitle);
    }
    _argIndex = 4;
    _statement.bindString(_argIndex, query);
    _argIndex = 5;
    _statement.bindString(_argIndex, query);
    _argIndex = 6;
    _statement.bindString(_argIndex, query);
    _argIndex = 7;
    _statement.bindString(_argIndex, query);
    // Also watches saved_channels, so saving or removing a channel refreshes the paged list.
    return new LimitOffsetPagingSource(_statement, __db, "channels", "saved_channels") {
      @Override
      public List<ChannelEntity> convertRows(final Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(cursor, "streamUrl");
        final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
        final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
        final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(cursor, "categoryTitle");
        final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(cursor, "isAdult");
        final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
          final ChannelEntity _item;
          final long _tmpId;
          _tmpId = cursor.getLong(_cursorIndexOfId);
          final long _tmpPlaylistId;
          _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
          final String _tmpName;
          _tmpName = cursor.getString(_cursorIndexOfName);
          final String _tmpStreamUrl;
          _tmpStreamUrl = cursor.getString(_cursorIndexOfStreamUrl);
          final String _tmpGroupTitle;
          if (cursor.isNull(_cursorIndexOfGroupTitle)) {
            _tmpGroupTitle = null;
          } else {
            _tmpGroupTitle = cursor.getString(_cursorIndexOfGroupTitle);
          }
          final String _tmpLogoUrl;
          if (cursor.isNull(_cursorIndexOfLogoUrl)) {
            _tmpLogoUrl = null;
          } else {
            _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
          }
          final String _tmpCategoryTitle;
          _tmpCategoryTitle = cursor.getString(_cursorIndexOfCategoryTitle);
          final boolean _tmpIsAdult;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfIsAdult);
          _tmpIsAdult = _tmp != 0;
          _item = new ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpStreamUrl,_tmpGroupTitle,_tmpLogoUrl,_tmpCategoryTitle,_tmpIsAdult);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  // Returns null when the playlist has no channel with this exact stream URL; adult rows are not
  // filtered out. LIMIT 1 means that if several rows share the URL, one of them is returned with
  // no defined order.
  @Override
  public ChannelEntity getByStreamUrl(final long playlistId,
      final String streamUrl) {
    final String _sql = "SELECT * FROM channels WHERE playlistId = ? AND streamUrl = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, streamUrl);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved before checking for a row, so a missing column throws even
      // when no channel matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTitle");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdult");
      final ChannelEntity _result;
      // moveToFirst is false on an empty result, which produces the null return.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        final String _tmpGroupTitle;
        if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle);
        }
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        final String _tmpCategoryTitle;
        _tmpCategoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        final boolean _tmpIsAdult;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAdult);
        _tmpIsAdult = _tmp != 0;
        _result = new ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpStreamUrl,_tmpGroupTitle,_tmpLogoUrl,_tmpCategoryTitle,_tmpIsAdult);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChannelEntity getById(final long id) {
    // Returns null when no row has this id; adult rows are returned as well.
    final String _sql = "SELECT * FROM channels WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTitle");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdult");
      final ChannelEntity _result;
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        final String _tmpGroupTitle;
        if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle);
        }
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        final String _tmpCategoryTitle;
        _tmpCategoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        final boolean _tmpIsAdult;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAdult);
        _tmpIsAdult = _tmp != 0;
        _result = new ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpStreamUrl,_tmpGroupTitle,_tmpLogoUrl,_tmpCategoryTitle,_tmpIsAdult);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds other non-adult channels in the same playlist whose name contains normalizedName,
  // leaving out excludeId itself, sorted by name ignoring case and capped at limit. For example,
  // 'sport' with limit 2 can return 'Eurosport 1' and 'Sport HD' but never the excluded channel.
  @Override
  public List<ChannelEntity> findQualityCandidates(final long playlistId, final long excludeId,
      final String normalizedName, final int limit) {
    final String _sql = "\n"
            + "        SELECT * FROM channels\n"
            + "        WHERE playlistId = ?\n"
            + "          AND id != ?\n"
            + "          AND isAdult = 0\n"
            + "          AND name LIKE '%' || ? || '%' ESCAPE '\\'\n"
            + "        ORDER BY name COLLATE NOCASE\n"
            + "        LIMIT ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, excludeId);
    _argIndex = 3;
    // normalizedName is placed inside a LIKE pattern with backslash as the escape, so % and _ in
    // it act as wildcards unless a backslash comes before them.
    _statement.bindString(_argIndex, normalizedName);
    _argIndex = 4;
    // limit fills the LIMIT slot; SQLite treats a negative LIMIT as no cap, and 0 returns an empty
    // list.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTitle");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdult");
      // The list is sized from the cursor's row count, which is at most limit.
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        final String _tmpGroupTitle;
        if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle);
        }
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        final String _tmpCategoryTitle;
        _tmpCategoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        final boolean _tmpIsAdult;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAdult);
        _tmpIsAdult = _tmp != 0;
        _item = new ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpStreamUrl,_tmpGroupTitle,_tmpLogoUrl,_tmpCategoryTitle,_tmpIsAdult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first limit channels of a playlist in case-insensitive name order; unlike the
  // browse and search queries, it keeps adult rows.
  @Override
  public List<ChannelEntity> getByPlaylistIdLimited(final long playlistId, final int limit) {
    final String _sql = "SELECT * FROM channels WHERE playlistId = ? ORDER BY name COLLATE NOCASE LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "streamUrl");
      final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTitle");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfCategoryTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryTitle");
      final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "isAdult");
      // An empty playlist or a limit of 0 gives an empty list.
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        final String _tmpGroupTitle;
        if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _tmpGroupTitle = null;
        } else {
          _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle);
        }
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        final String _tmpCategoryTitle;
        _tmpCategoryTitle = _cursor.getString(_cursorIndexOfCategoryTitle);
        final boolean _tmpIsAdult;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAdult);
        _tmpIsAdult = _tmp != 0;
        _item = new ChannelEntity(_tmpId,_tmpPlaylistId,_tmpName,_tmpStreamUrl,_tmpGroupTitle,_tmpLogoUrl,_tmpCategoryTitle,_tmpIsAdult);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
