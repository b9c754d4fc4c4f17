package com.galtemex.tbdsports.data.iptv.db;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import unnamed.CallbackHelper;
import unnamed.CloseableKt;
import unnamed.CollectionsKt;
import unnamed.DatabaseConfiguration;
import unnamed.FrameworkSQLiteOpenHelper;
import unnamed.InvalidationTracker;
import unnamed.ListBuilder;
import unnamed.Migration;
import unnamed.RoomOpenHelper;
import unnamed.RoomOpenHelperDelegate;
import unnamed.StringsKt;
import unnamed.SupportSQLiteDatabase;
import unnamed.SupportSQLiteOpenHelper;
import unnamed.TableInfo;
import unnamed.TableInfoColumn;
import unnamed.TableInfoIndex;
import unnamed.ValidationResult;

/**
 * Schema, open helper and DAO accessors for the IPTV store in "iptv_room.db". Five files list the
 * same five tables: createAllTables, dropAllTables, clearAllTables, onValidateSchema and
 * createInvalidationTracker. A table added or renamed has to change in all of them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IptvDatabase_Impl extends IptvDatabase {
  // Each DAO field is set at most once, on first use. Volatile lets the unlocked first read in the
  // accessors see a fully built instance.
  private volatile PlaylistDao _playlistDao;

  private volatile ChannelDao _channelDao;

  private volatile SavedChannelDao _savedChannelDao;

  private volatile SavedPlaylistDao _savedPlaylistDao;

  private volatile IptvMetaDao _iptvMetaDao;

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = ((FrameworkSQLiteOpenHelper) super.getOpenHelper()).getWritableDatabase();
    try {
      // All five deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the rest back, so no table is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `playlists`");
      _db.execSQL("DELETE FROM `channels`");
      _db.execSQL("DELETE FROM `saved_channels`");
      _db.execSQL("DELETE FROM `saved_playlists`");
      _db.execSQL("DELETE FROM `iptv_meta`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even when the deletes failed. A full WAL checkpoint moves the committed deletes
      // into the main file before VACUUM rewrites it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller holds an
      // outer one. The rows are still gone; only the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelperDelegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `channelCount` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `groupTitle` TEXT, `logoUrl` TEXT, `categoryTitle` TEXT NOT NULL, `isAdult` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId` ON `channels` (`playlistId`)");
        // A second channel with the same streamUrl in one playlist breaks this constraint. The
        // same URL in two different playlists is allowed.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channels_playlistId_streamUrl` ON `channels` (`playlistId`, `streamUrl`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_isAdult_name` ON `channels` (`playlistId`, `isAdult`, `name`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_categoryTitle` ON `channels` (`playlistId`, `categoryTitle`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_channels` (`key` TEXT NOT NULL, PRIMARY KEY(`key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_playlists` (`playlistId` INTEGER NOT NULL, PRIMARY KEY(`playlistId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `iptv_meta` (`id` INTEGER NOT NULL, `nextPlaylistId` INTEGER NOT NULL, `nextChannelId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single row under this id if this runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5c6a4ec32dcaa85b8ea63caa62c06ac')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Dropping a table also drops its indices. room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `playlists`");
        db.execSQL("DROP TABLE IF EXISTS `channels`");
        db.execSQL("DROP TABLE IF EXISTS `saved_channels`");
        db.execSQL("DROP TABLE IF EXISTS `saved_playlists`");
        db.execSQL("DROP TABLE IF EXISTS `iptv_meta`");
        final List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator<?> _iterator = _callbacks.iterator();
          if (_iterator.hasNext()) {
            _iterator.next();
            CallbackHelper.onCallback();
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator<?> _iterator = _callbacks.iterator();
          if (_iterator.hasNext()) {
            _iterator.next();
            CallbackHelper.onCallback();
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator<?> _iterator = _callbacks.iterator();
          if (_iterator.hasNext()) {
            _iterator.next();
            CallbackHelper.onCallback();
          }
        }
      }

      // Drops the FTS content sync triggers before a migration runs.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) throws IOException {
        final ListBuilder _triggers = CollectionsKt.createListBuilder();
        final Cursor _cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _triggers.add(_cursor.getString(0));
          }
        } catch (Throwable e) {
          try {
            throw e;
          } finally {
            CloseableKt.closeFinally(_cursor, e);
          }
        }
        _cursor.close();
        final ListIterator _iterator = CollectionsKt.build(_triggers).listIterator(0);
        while (_iterator.hasNext()) {
          final String _trigger = (String) _iterator.next();
          // Only triggers with this prefix are dropped; every other trigger survives the
          // migration.
          if (StringsKt.startsWith(_trigger, "room_fts_content_sync_", false)) {
            db.execSQL("DROP TRIGGER IF EXISTS ".concat(_trigger));
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public ValidationResult onValidateSchema(final SupportSQLiteDatabase db) throws IOException {
        final HashMap<String, TableInfoColumn> _columnsPlaylists = new HashMap<String, TableInfoColumn>(5);
        _columnsPlaylists.put("id", new TableInfoColumn(1, "id", "INTEGER", null, true, 1));
        _columnsPlaylists.put("name", new TableInfoColumn(0, "name", "TEXT", null, true, 1));
        _columnsPlaylists.put("url", new TableInfoColumn(0, "url", "TEXT", null, true, 1));
        _columnsPlaylists.put("channelCount", new TableInfoColumn(0, "channelCount", "INTEGER", null, true, 1));
        _columnsPlaylists.put("addedAt", new TableInfoColumn(0, "addedAt", "INTEGER", null, true, 1));
        final HashSet _foreignKeysPlaylists = new HashSet(0);
        final HashSet<TableInfoIndex> _indicesPlaylists = new HashSet<TableInfoIndex>(0);
        final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final TableInfo _existingPlaylists = TableInfo.read(db, "playlists");
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return new ValidationResult("playlists(com.galtemex.tbdsports.data.iptv.PlaylistEntity).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists, false);
        }
        final HashMap<String, TableInfoColumn> _columnsChannels = new HashMap<String, TableInfoColumn>(8);
        _columnsChannels.put("id", new TableInfoColumn(1, "id", "INTEGER", null, true, 1));
        _columnsChannels.put("playlistId", new TableInfoColumn(0, "playlistId", "INTEGER", null, true, 1));
        _columnsChannels.put("name", new TableInfoColumn(0, "name", "TEXT", null, true, 1));
        _columnsChannels.put("streamUrl", new TableInfoColumn(0, "streamUrl", "TEXT", null, true, 1));
        // groupTitle and logoUrl are the only nullable columns. They match the two TEXT columns
        // without NOT NULL in createAllTables.
        _columnsChannels.put("groupTitle", new TableInfoColumn(0, "groupTitle", "TEXT", null, false, 1));
        _columnsChannels.put("logoUrl", new TableInfoColumn(0, "logoUrl", "TEXT", null, false, 1));
        _columnsChannels.put("categoryTitle", new TableInfoColumn(0, "categoryTitle", "TEXT", null, true, 1));
        _columnsChannels.put("isAdult", new TableInfoColumn(0, "isAdult", "INTEGER", null, true, 1));
        // No foreign keys are declared, so deleting a playlist leaves its channels rows in place.
        final HashSet _foreignKeysChannels = new HashSet(0);
        // All four index definitions must equal those created in createAllTables, including
        // uniqueness and column order.
        final HashSet<TableInfoIndex> _indicesChannels = new HashSet<TableInfoIndex>(4);
        _indicesChannels.add(new TableInfoIndex("index_channels_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
        _indicesChannels.add(new TableInfoIndex("index_channels_playlistId_streamUrl", true, Arrays.asList("playlistId", "streamUrl"), Arrays.asList("ASC", "ASC")));
        _indicesChannels.add(new TableInfoIndex("index_channels_playlistId_isAdult_name", false, Arrays.asList("playlistId", "isAdult", "name"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesChannels.add(new TableInfoIndex("index_channels_playlistId_categoryTitle", false, Arrays.asList("playlistId", "categoryTitle"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
        final TableInfo _existingChannels = TableInfo.read(db, "channels");
        if (!_infoChannels.equals(_existingChannels)) {
          return new ValidationResult("channels(com.galtemex.tbdsports.data.iptv.ChannelEntity).\n"
                  + " Expected:\n" + _infoChannels + "\n"
                  + " Found:\n" + _existingChannels, false);
        }
        final HashMap<String, TableInfoColumn> _columnsSavedChannels = new HashMap<String, TableInfoColumn>(1);
        _columnsSavedChannels.put("key", new TableInfoColumn(1, "key", "TEXT", null, true, 1));
        final HashSet _foreignKeysSavedChannels = new HashSet(0);
        final HashSet<TableInfoIndex> _indicesSavedChannels = new HashSet<TableInfoIndex>(0);
        final TableInfo _infoSavedChannels = new TableInfo("saved_channels", _columnsSavedChannels, _foreignKeysSavedChannels, _indicesSavedChannels);
        final TableInfo _existingSavedChannels = TableInfo.read(db, "saved_channels");
        if (!_infoSavedChannels.equals(_existingSavedChannels)) {
          return new ValidationResult("saved_channels(com.galtemex.tbdsports.data.iptv.db.SavedChannelEntity).\n"
                  + " Expected:\n" + _infoSavedChannels + "\n"
                  + " Found:\n" + _existingSavedChannels, false);
        }
        final HashMap<String, TableInfoColumn> _columnsSavedPlaylists = new HashMap<String, TableInfoColumn>(1);
        _columnsSavedPlaylists.put("playlistId", new TableInfoColumn(1, "playlistId", "INTEGER", null, true, 1));
        final HashSet _foreignKeysSavedPlaylists = new HashSet(0);
        final HashSet<TableInfoIndex> _indicesSavedPlaylists = new HashSet<TableInfoIndex>(0);
        final TableInfo _infoSavedPlaylists = new TableInfo("saved_playlists", _columnsSavedPlaylists, _foreignKeysSavedPlaylists, _indicesSavedPlaylists);
        final TableInfo _existingSavedPlaylists = TableInfo.read(db, "saved_playlists");
        if (!_infoSavedPlaylists.equals(_existingSavedPlaylists)) {
          return new ValidationResult("saved_playlists(com.galtemex.tbdsports.data.iptv.db.SavedPlaylistEntity).\n"
                  + " Expected:\n" + _infoSavedPlaylists + "\n"
                  + " Found:\n" + _existingSavedPlaylists, false);
        }
        final HashMap<String, TableInfoColumn> _columnsIptvMeta = new HashMap<String, TableInfoColumn>(3);
        _columnsIptvMeta.put("id", new TableInfoColumn(1, "id", "INTEGER", null, true, 1));
        _columnsIptvMeta.put("nextPlaylistId", new TableInfoColumn(0, "nextPlaylistId", "INTEGER", null, true, 1));
        _columnsIptvMeta.put("nextChannelId", new TableInfoColumn(0, "nextChannelId", "INTEGER", null, true, 1));
        final HashSet _foreignKeysIptvMeta = new HashSet(0);
        final HashSet<TableInfoIndex> _indicesIptvMeta = new HashSet<TableInfoIndex>(0);
        final TableInfo _infoIptvMeta = new TableInfo("iptv_meta", _columnsIptvMeta, _foreignKeysIptvMeta, _indicesIptvMeta);
        final TableInfo _existingIptvMeta = TableInfo.read(db, "iptv_meta");
        if (!_infoIptvMeta.equals(_existingIptvMeta)) {
          return new ValidationResult("iptv_meta(com.galtemex.tbdsports.data.iptv.db.IptvMetaEntity).\n"
                  + " Expected:\n" + _infoIptvMeta + "\n"
                  + " Found:\n" + _existingIptvMeta, false);
        }
        return new ValidationResult(null, true);
      }
    });
    final Context _context = config.context;
    return new FrameworkSQLiteOpenHelper(_context, "iptv_room.db", _openCallback);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views. Observers are notified only of writes to the five
    // tables listed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlists","channels","saved_channels","saved_playlists","iptv_meta");
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<Object>, Object> autoMigrationSpecMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final Set<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PlaylistDao.class, PlaylistDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChannelDao.class, ChannelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SavedChannelDao.class, SavedChannelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SavedPlaylistDao.class, SavedPlaylistDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IptvMetaDao.class, IptvMetaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PlaylistDao playlistDao() {
    // Fast path without locking once the DAO exists. The second null check under the lock stops
    // two racing threads from each building one. The other four accessors follow the same pattern.
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDao_Impl(this);
        }
        return _playlistDao;
      }
    }
  }

  @Override
  public ChannelDao channelDao() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  @Override
  public SavedChannelDao savedChannelDao() {
    if (_savedChannelDao != null) {
      return _savedChannelDao;
    } else {
      synchronized(this) {
        if(_savedChannelDao == null) {
          _savedChannelDao = new SavedChannelDao_Impl(this);
        }
        return _savedChannelDao;
      }
    }
  }

  @Override
  public SavedPlaylistDao savedPlaylistDao() {
    if (_savedPlaylistDao != null) {
      return _savedPlaylistDao;
    } else {
      synchronized(this) {
        if(_savedPlaylistDao == null) {
          _savedPlaylistDao = new SavedPlaylistDao_Impl(this);
        }
        return _savedPlaylistDao;
      }
    }
  }

  @Override
  public IptvMetaDao metaDao() {
    if (_iptvMetaDao != null) {
      return _iptvMetaDao;
    } else {
      synchronized(this) {
        if(_iptvMetaDao == null) {
          _iptvMetaDao = new IptvMetaDao_Impl(this);
        }
        return _iptvMetaDao;
      }
    }
  }
}
