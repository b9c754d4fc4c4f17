/*
 * Defines the SQLite schema for playlists, channels, saved channel keys, saved playlist ids and a
 * metadata row, and connects it to Room's create, migrate, open and validate steps.
 * createOpenHelper passes a RoomOpenHelper delegate to the configured factory. A fresh file gets
 * its tables and indices from createAllTables, and existing files are checked against the
 * expectations built in onValidateSchema. onOpen stores the connection and starts the invalidation
 * tracker, which watches the five tables named in createInvalidationTracker. The DAO accessors
 * each build one implementation per database instance on first use, and every implementation runs
 * its transactions and queries through this database.
 */
package com.galtemex.tbdsports.data.iptv.db;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IptvDatabase_Impl extends IptvDatabase {
  // Each DAO field is volatile so that the unlocked null check in its accessor sees a fully built
  // instance published by another thread. It stays null until the accessor is first called.
  private volatile PlaylistDao _playlistDao;

  private volatile ChannelDao _channelDao;

  private volatile SavedChannelDao _savedChannelDao;

  private volatile SavedPlaylistDao _savedPlaylistDao;

  private volatile IptvMetaDao _iptvMetaDao;

  @Override
  public void clearAllTables() {
    // Empties every table but keeps the schema, and must run off the main thread. The five deletes
    // share one transaction, so the tables are cleared together or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `playlists`");
      _db.execSQL("DELETE FROM `channels`");
      _db.execSQL("DELETE FROM `saved_channels`");
      _db.execSQL("DELETE FROM `saved_playlists`");
      _db.execSQL("DELETE FROM `iptv_meta`");
      super.setTransactionSuccessful();
    } finally {
      // The finally steps run even when a delete throws, so the transaction is always ended before
      // the checkpoint.
      super.endTransaction();
      // A full WAL checkpoint writes committed pages back into the main database file, so the
      // VACUUM below can shrink it. The cursor is closed at once because only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When this method is nested in an outer
      // transaction, the deletes commit only with that outer one and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The delegate carries schema version 2 and the hash string given at the end of this
    // constructor. RoomOpenHelper uses both to choose between creating, migrating and validating
    // the database.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `channelCount` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // No FOREIGN KEY clause links playlistId to playlists, so SQLite keeps channel rows after
        // their playlist row is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `name` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `groupTitle` TEXT, `logoUrl` TEXT, `categoryTitle` TEXT NOT NULL, `isAdult` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId` ON `channels` (`playlistId`)");
        // The index is unique on the pair, so one playlist cannot hold two channel rows with the
        // same streamUrl, while different playlists may share a URL. Example: (3, A) and (4, A)
        // can coexist, but a second (3, A) violates the index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channels_playlistId_streamUrl` ON `channels` (`playlistId`, `streamUrl`)");
        // Each composite index leads with playlistId, so lookups scoped to one playlist can also
        // use the following columns for filtering or ordering.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_isAdult_name` ON `channels` (`playlistId`, `isAdult`, `name`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlistId_categoryTitle` ON `channels` (`playlistId`, `categoryTitle`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_channels` (`key` TEXT NOT NULL, PRIMARY KEY(`key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_playlists` (`playlistId` INTEGER NOT NULL, PRIMARY KEY(`playlistId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `iptv_meta` (`id` INTEGER NOT NULL, `nextPlaylistId` INTEGER NOT NULL, `nextChannelId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same hash string that is passed to RoomOpenHelper below. On later opens the
        // two are compared to detect a schema that changed without a version change. INSERT OR
        // REPLACE keeps a single row however often this runs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5c6a4ec32dcaa85b8ea63caa62c06ac')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Only the five entity tables are dropped. room_master_table stays, and its row is
        // overwritten when createAllTables runs again. Registered callbacks are notified after the
        // drops.
        db.execSQL("DROP TABLE IF EXISTS `playlists`");
        db.execSQL("DROP TABLE IF EXISTS `channels`");
        db.execSQL("DROP TABLE IF EXISTS `saved_channels`");
        db.execSQL("DROP TABLE IF EXISTS `saved_playlists`");
        db.execSQL("DROP TABLE IF EXISTS `iptv_meta`");
        // mCallbacks can be null, so the loop runs only when the list exists. The same guard
        // appears in onCreate and onOpen.
        final List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator<?> _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs after createAllTables on a new database. It does nothing beyond forwarding to the
        // registered callbacks.
        final List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator<?> _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is initialised on this connection. Both
        // steps come before the callbacks' onOpen, so callbacks can already query and observe
        // tables.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<?> _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator<?> _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onOpen(db);
          }
        }
      }

      // Drops the FTS content sync triggers before a migration runs.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // No work is needed after a migration. None of the tables created in createAllTables is an
      // FTS table, so no sync triggers need restoring.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Builds an expected TableInfo for each table and compares it with the live one from
        // TableInfo.read. The first mismatch returns a failure holding both descriptions, and the
        // remaining tables are not checked.
        final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(5);
        // The arguments after the name are the type, a not-null flag and the primary-key position.
        // id is the only key column at position 1; every other column uses 0.
        _columnsPlaylists.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPlaylists.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPlaylists.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsPlaylists.put("channelCount", new TableInfo.Column("channelCount", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysPlaylists = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final TableInfo _existingPlaylists = TableInfo.read(db, "playlists");
        if (!_infoPlaylists.equals(_existingPlaylists)) {
          return new RoomOpenHelper.ValidationResult(false, "playlists(com.galtemex.tbdsports.data.iptv.PlaylistEntity).\n"
                  + " Expected:\n" + _infoPlaylists + "\n"
                  + " Found:\n" + _existingPlaylists);
        }
        final HashMap<String, TableInfo.Column> _columnsChannels = new HashMap<String, TableInfo.Column>(8);
        _columnsChannels.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChannels.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, 1));
        _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsChannels.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", true, 0, null, 1));
        // Passing false marks a nullable column, matching groupTitle and logoUrl, which have no
        // NOT NULL in createAllTables. Changing one side without the other makes validation fail.
        _columnsChannels.put("groupTitle", new TableInfo.Column("groupTitle", "TEXT", false, 0, null, 1));
        _columnsChannels.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0, null, 1));
        _columnsChannels.put("categoryTitle", new TableInfo.Column("categoryTitle", "TEXT", true, 0, null, 1));
        _columnsChannels.put("isAdult", new TableInfo.Column("isAdult", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysChannels = new HashSet(0);
        // Each index's name, uniqueness, columns and ASC orders must match the CREATE INDEX
        // statements exactly, or the channels check fails.
        final HashSet<TableInfo.Index> _indicesChannels = new HashSet<TableInfo.Index>(4);
        _indicesChannels.add(new TableInfo.Index("index_channels_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
        _indicesChannels.add(new TableInfo.Index("index_channels_playlistId_streamUrl", true, Arrays.asList("playlistId", "streamUrl"), Arrays.asList("ASC", "ASC")));
        _indicesChannels.add(new TableInfo.Index("index_channels_playlistId_isAdult_name", false, Arrays.asList("playlistId", "isAdult", "name"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesChannels.add(new TableInfo.Index("index_channels_playlistId_categoryTitle", false, Arrays.asList("playlistId", "categoryTitle"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
        final TableInfo _existingChannels = TableInfo.read(db, "channels");
        if (!_infoChannels.equals(_existingChannels)) {
          return new RoomOpenHelper.ValidationResult(false, "channels(com.galtemex.tbdsports.data.iptv.ChannelEntity).\n"
                  + " Expected:\n" + _infoChannels + "\n"
                  + " Found:\n" + _existingChannels);
        }
        final HashMap<String, TableInfo.Column> _columnsSavedChannels = new HashMap<String, TableInfo.Column>(1);
        _columnsSavedChannels.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        final HashSet _foreignKeysSavedChannels = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesSavedChannels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSavedChannels = new TableInfo("saved_channels", _columnsSavedChannels, _foreignKeysSavedChannels, _indicesSavedChannels);
        final TableInfo _existingSavedChannels = TableInfo.read(db, "saved_channels");
        if (!_infoSavedChannels.equals(_existingSavedChannels)) {
          return new RoomOpenHelper.ValidationResult(false, "saved_channels(com.galtemex.tbdsports.data.iptv.db.SavedChannelEntity).\n"
                  + " Expected:\n" + _infoSavedChannels + "\n"
                  + " Found:\n" + _existingSavedChannels);
        }
        final HashMap<String, TableInfo.Column> _columnsSavedPlaylists = new HashMap<String, TableInfo.Column>(1);
        _columnsSavedPlaylists.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, 1));
        final HashSet _foreignKeysSavedPlaylists = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesSavedPlaylists = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSavedPlaylists = new TableInfo("saved_playlists", _columnsSavedPlaylists, _foreignKeysSavedPlaylists, _indicesSavedPlaylists);
        final TableInfo _existingSavedPlaylists = TableInfo.read(db, "saved_playlists");
        if (!_infoSavedPlaylists.equals(_existingSavedPlaylists)) {
          return new RoomOpenHelper.ValidationResult(false, "saved_playlists(com.galtemex.tbdsports.data.iptv.db.SavedPlaylistEntity).\n"
                  + " Expected:\n" + _infoSavedPlaylists + "\n"
                  + " Found:\n" + _existingSavedPlaylists);
        }
        final HashMap<String, TableInfo.Column> _columnsIptvMeta = new HashMap<String, TableInfo.Column>(3);
        _columnsIptvMeta.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsIptvMeta.put("nextPlaylistId", new TableInfo.Column("nextPlaylistId", "INTEGER", true, 0, null, 1));
        _columnsIptvMeta.put("nextChannelId", new TableInfo.Column("nextChannelId", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysIptvMeta = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesIptvMeta = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIptvMeta = new TableInfo("iptv_meta", _columnsIptvMeta, _foreignKeysIptvMeta, _indicesIptvMeta);
        final TableInfo _existingIptvMeta = TableInfo.read(db, "iptv_meta");
        if (!_infoIptvMeta.equals(_existingIptvMeta)) {
          return new RoomOpenHelper.ValidationResult(false, "iptv_meta(com.galtemex.tbdsports.data.iptv.db.IptvMetaEntity).\n"
                  + " Expected:\n" + _infoIptvMeta + "\n"
                  + " Found:\n" + _existingIptvMeta);
        }
        // Reached only when all five tables match their expected structure.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c5c6a4ec32dcaa85b8ea63caa62c06ac");
    // The database file name comes from config, and the factory in config decides which SQLite
    // open helper is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and change tracking covers
    // only the five named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlists","channels","saved_channels","saved_playlists","iptv_meta");
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecMap) {
    // No auto migrations are declared, so this list and the required spec set below are both
    // empty.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the converter classes its implementation reports.
    // PlaylistDao_Impl and IptvMetaDao_Impl both report an empty list.
    _typeConvertersMap.put(PlaylistDao.class, PlaylistDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChannelDao.class, ChannelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SavedChannelDao.class, SavedChannelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SavedPlaylistDao.class, SavedPlaylistDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IptvMetaDao.class, IptvMetaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PlaylistDao playlistDao() {
    // Uses double-checked locking. The fast path reads the volatile field without a lock, and the
    // first callers lock this object and check again, so concurrent first calls still build only
    // one PlaylistDao_Impl. The four accessors below follow the same pattern.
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

  // The accessor name differs from its type, but it caches IptvMetaDao_Impl in _iptvMetaDao
  // exactly like the other accessors.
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
