/*
 * Stores IPTV playlists, channels, saved items and id counters in Room through the DAOs of one
 * IptvDatabase. Every public call first runs prepare(), which performs the one-time legacy JSON
 * migration under a lock. Playlist and channel ids come from counters in the meta row, and those
 * counters are read and advanced inside transactions. Saved channels are keyed by
 * "playlistId|streamUrl" strings, which lets a playlist delete remove them by prefix pattern.
 */
package com.galtemex.tbdsports.data.iptv

import android.content.Context

import androidx.paging.PagingSource

import com.galtemex.tbdsports.data.iptv.db.CategoryCountRow
import com.galtemex.tbdsports.data.iptv.db.ChannelSearchRow
import com.galtemex.tbdsports.data.iptv.db.IptvDatabase
import com.galtemex.tbdsports.data.iptv.db.IptvMetaEntity
import com.galtemex.tbdsports.data.iptv.db.SavedChannelEntity
import com.galtemex.tbdsports.data.iptv.db.SavedPlaylistEntity

/**
 * Room-backed IPTV storage. Import streams M3U without loading the whole file into RAM.
 */
class IptvRoomStore(private val context: Context) {

    /**
     * Volatile so that the unlocked first check in prepare() sees the true written by another
     * thread.
     */
    @Volatile
    private var prepared = false

    private val db = IptvDatabase.get(context)
    private val playlistDao = db.playlistDao()
    private val channelDao = db.channelDao()
    private val savedChannelDao = db.savedChannelDao()
    private val savedPlaylistDao = db.savedPlaylistDao()
    private val metaDao = db.metaDao()

    /**
     * Reads the meta row. When none exists, it stores a default one and returns it, so callers
     * always get a row they can copy and upsert.
     */
    private fun requireMeta(): IptvMetaEntity {
        var meta = metaDao.get()
        if (meta == null) {
            meta = IptvMetaEntity()
            metaDao.upsert(meta)
        }
        return meta
    }

    fun prepare() {
        if (prepared) return
        // Double-checked: the second test inside the lock stops two threads that both passed the
        // first test from migrating twice.
        synchronized(this) {
            if (prepared) return
            IptvJsonMigrator.migrateIfNeeded(
                filesDir = context.filesDir,
                playlistDao = playlistDao,
                channelDao = channelDao,
                savedChannelDao = savedChannelDao,
                savedPlaylistDao = savedPlaylistDao,
                metaDao = metaDao
            )
            // Set only after the migrator returns. If the migration throws, the flag stays false
            // and the next call tries again.
            prepared = true
        }
    }

    private inline fun <T> withDb(block: () -> T): T {
        prepare()
        return block()
    }

    // --- Playlists ---

    fun getPlaylists(): List<PlaylistEntity> = withDb { playlistDao.getAll() }

    fun getPlaylist(id: Long): PlaylistEntity? = withDb { playlistDao.getById(id) }

    /**
     * With a stored counter of 5, this returns 5 and leaves 6 for the next request.
     */
    fun newPlaylistId(): Long = withDb {
        // One transaction, so no other id request or import interleaves with this read and write.
        db.runInTransaction<Long> {
            val meta = requireMeta()
            val id = meta.nextPlaylistId
            metaDao.upsert(meta.copy(nextPlaylistId = id + 1))
            id
        }
    }

    fun insertPlaylist(playlist: PlaylistEntity) = withDb { playlistDao.insert(playlist) }

    fun clearAll() = withDb {
        db.runInTransaction {
            playlistDao.deleteAll()
            channelDao.deleteAll()
            savedChannelDao.clear()
            savedPlaylistDao.clear()
            // Writing a default meta row resets both id counters along with the emptied tables.
            metaDao.upsert(IptvMetaEntity())
        }
    }

    fun getChannel(id: Long): ChannelEntity? = withDb { channelDao.getById(id) }

    fun channelExists(id: Long): Boolean = withDb { channelDao.exists(id) }

    fun countBrowsableChannels(playlistId: Long): Int = withDb {
        channelDao.countBrowsableByPlaylist(playlistId)
    }

    fun countAllChannels(playlistId: Long): Int = withDb {
        channelDao.countByPlaylist(playlistId)
    }

    fun hasBrowsableChannels(): Boolean = withDb { channelDao.hasBrowsableChannels() }

    fun getCategorySummaries(playlistId: Long): List<CategorySummary> = withDb {
        channelDao.getCategoryCounts(playlistId).map { it.toSummary() }
    }

    private fun CategoryCountRow.toSummary() =
        CategorySummary(title = title, count = count)

    fun pagingSourceForPlaylist(
        playlistId: Long,
        searchQuery: String,
        categoryTitle: String?,
        savedOnly: Boolean
    ): PagingSource<Int, ChannelEntity> {
        prepare()
        return if (savedOnly) {
            channelDao.pagingSourceForSavedPlaylist(playlistId, searchQuery, categoryTitle)
        } else {
            channelDao.pagingSourceForPlaylist(playlistId, searchQuery, categoryTitle)
        }
    }

    fun setPlaylistSaved(playlistId: Long, saved: Boolean) = withDb {
        if (saved) savedPlaylistDao.insert(SavedPlaylistEntity(playlistId))
        else savedPlaylistDao.delete(playlistId)
    }

    fun getSavedPlaylistIds(): Set<Long> = withDb {
        savedPlaylistDao.getAllIds().toSet()
    }

    fun getSavedChannelKeys(): Set<String> = withDb {
        savedChannelDao.getAllKeys().toSet()
    }

    fun setChannelSaved(key: String, saved: Boolean) = withDb {
        if (saved) savedChannelDao.insert(SavedChannelEntity(key))
        else savedChannelDao.delete(key)
    }

    /**
     * All four deletes run in one transaction, so a failure leaves the playlist, its channels and
     * its saved marks as they were.
     */
    fun deletePlaylist(playlistId: Long) = withDb {
        db.runInTransaction {
            playlistDao.deleteById(playlistId)
            channelDao.deleteByPlaylistId(playlistId)
            // Saved channel keys start with "<playlistId>|", see channelKey().
            savedChannelDao.deleteByPattern("$playlistId|%")
            savedPlaylistDao.delete(playlistId)
        }
    }

    fun searchPagingSource(searchQuery: String): PagingSource<Int, ChannelSearchRow> {
        prepare()
        return channelDao.searchPagingSource(searchQuery)
    }

    /**
     * Playlist 7 with stream "s1" gives the key "7|s1", which is the form the pattern in
     * deletePlaylist matches.
     */
    fun channelKey(playlistId: Long, streamUrl: String): String =
        "$playlistId|$streamUrl"

    fun getChannelsForPlaylist(playlistId: Long, limit: Int): List<ChannelEntity> = withDb {
        channelDao.getByPlaylistIdLimited(playlistId, limit)
    }

    fun getChannelByStreamUrl(playlistId: Long, streamUrl: String): ChannelEntity? = withDb {
        channelDao.getByStreamUrl(playlistId, streamUrl)
    }

    fun findQualityCandidates(
        playlistId: Long,
        excludeId: Long,
        nameHint: String,
        limit: Int
    ): List<ChannelEntity> = withDb {
        channelDao.findQualityCandidates(playlistId, excludeId, nameHint, limit)
    }

    /** Stream-import M3U into Room and persist playlist metadata. Returns channel count. */
    fun importPlaylistFromSource(
        source: String,
        playlist: PlaylistEntity
    ): Int = withDb {
        // Declared outside the transaction block, because runInTransaction here does not pass the
        // block's value back.
        var importedCount = 0
        db.runInTransaction {
            // The old channels are removed inside the same transaction. A failed import rolls this
            // delete back, and the previous channels remain.
            channelDao.deleteByPlaylistId(playlist.id)
            val meta = requireMeta()
            // A local copy that idProvider advances once per channel. From 100, three channels get
            // ids 100, 101 and 102, and 103 is saved as the next id.
            var nextChannelId = meta.nextChannelId
            // Channels are inserted in batches of 750; imports reaching 1,500,000 channels are rejected.
            val batch = ArrayList<ChannelEntity>(PlaylistLimits.INSERT_BATCH_SIZE)
            // use closes the reader even when parsing throws.
            val parsed = PlaylistReader.openReader(context, source).use { reader ->
                M3uParser.parse(
                    reader = reader,
                    playlistId = playlist.id,
                    sourceUrl = source,
                    idProvider = { nextChannelId++ },
                    maxChannels = PlaylistLimits.MAX_CHANNELS,
                    onChannel = { channel ->
                        batch.add(channel)
                        if (batch.size >= PlaylistLimits.INSERT_BATCH_SIZE) {
                            channelDao.insertAll(batch)
                            // Clearing after each flush reuses one list, so memory holds at most a
                            // single batch of channels.
                            batch.clear()
                        }
                    }
                )
            }
            // Flushes the last partial batch, which the size check inside onChannel never reaches.
            if (batch.isNotEmpty()) {
                channelDao.insertAll(batch)
                batch.clear()
            }
            // error throws IllegalStateException, which aborts the transaction. The inserted rows,
            // the delete and the counter update are all undone.
            if (parsed >= PlaylistLimits.MAX_CHANNELS) {
                error("Playlist is too large. Try a smaller list or contact your provider.")
            }
            metaDao.upsert(meta.copy(nextChannelId = nextChannelId))
            // The count is taken from the stored rows, not from the parser's return value.
            importedCount = channelDao.countByPlaylist(playlist.id)
            playlistDao.insert(playlist.copy(channelCount = importedCount))
        }
        // Read only after runInTransaction has returned, that is, after the commit.
        importedCount
    }
}
