/*
 * Moves data from a legacy JSON file in the app's files directory into the Room tables, then
 * deletes the file. The import runs only while the playlist table is empty. It inserts playlists,
 * then channels, then saved channel keys and saved playlist ids, each through its own DAO. It
 * writes the id counters to the meta row last. When playlists already exist, the file is deleted
 * without being read, so its contents never enter the database a second time.
 */
package com.galtemex.tbdsports.data.iptv

import com.galtemex.tbdsports.data.iptv.db.ChannelDao
import com.galtemex.tbdsports.data.iptv.db.IptvMetaDao
import com.galtemex.tbdsports.data.iptv.db.IptvMetaEntity
import com.galtemex.tbdsports.data.iptv.db.PlaylistDao
import com.galtemex.tbdsports.data.iptv.db.SavedChannelDao
import com.galtemex.tbdsports.data.iptv.db.SavedChannelEntity
import com.galtemex.tbdsports.data.iptv.db.SavedPlaylistDao
import com.galtemex.tbdsports.data.iptv.db.SavedPlaylistEntity

import java.io.File

import org.json.JSONObject

object IptvJsonMigrator {

    fun migrateIfNeeded(
        filesDir: File,
        playlistDao: PlaylistDao,
        channelDao: ChannelDao,
        savedChannelDao: SavedChannelDao,
        savedPlaylistDao: SavedPlaylistDao,
        metaDao: IptvMetaDao
    ) {
        val legacy = File(filesDir, "iptv_data.json")
        // With no file there is nothing to do. With playlists already stored, the file is stale
        // and is only removed.
        if (!legacy.exists() || playlistDao.count() > 0) {
            if (legacy.exists() && playlistDao.count() > 0) legacy.delete()
            return
        }
        val root = JSONObject(legacy.readText())
        // A missing counter defaults to 1. Both counters are held until every row is inserted and
        // are then written together in the meta upsert.
        val nextPlaylistId = root.optLong("nextPlaylistId", 1L)
        val nextChannelId = root.optLong("nextChannelId", 1L)

        root.optJSONArray("playlists")?.let { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // getLong and getString throw JSONException when id, name or url is missing, which
                // stops the migration. A missing channelCount or addedAt falls back to 0.
                playlistDao.insert(
                    PlaylistEntity(
                        id = o.getLong("id"),
                        name = o.getString("name"),
                        url = o.getString("url"),
                        channelCount = o.optInt("channelCount", 0),
                        addedAt = o.optLong("addedAt", 0L)
                    )
                )
            }
        }

        val channels = mutableListOf<ChannelEntity>()
        root.optJSONArray("channels")?.let { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // org.json's optString gives "" for a missing key, so takeIf turns both an absent
                // and a blank groupTitle or logoUrl into null. The category is resolved from that
                // same value and the channel name.
                val ch = ChannelEntity(
                    id = o.getLong("id"),
                    playlistId = o.getLong("playlistId"),
                    name = o.getString("name"),
                    streamUrl = o.getString("streamUrl"),
                    groupTitle = o.optString("groupTitle").takeIf { it.isNotBlank() },
                    logoUrl = o.optString("logoUrl").takeIf { it.isNotBlank() },
                    categoryTitle = ChannelCategoryResolver.resolve(
                        o.optString("groupTitle").takeIf { it.isNotBlank() },
                        o.getString("name")
                    ),
                    isAdult = false
                )
                // The entity built with isAdult = false only serves as input to
                // AdultChannelFilter. The stored copy carries the computed flag.
                channels.add(ch.copy(isAdult = AdultChannelFilter.isAdult(ch)))
            }
        }
        // Rows go to the database in chunks, so 1,200 channels become insertAll calls of 500, 500
        // and 200.
        channels.chunked(500).forEach { channelDao.insertAll(it) }

        val saved = mutableListOf<SavedChannelEntity>()
        root.optJSONArray("savedChannels")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Blank entries are skipped, so an empty or missing key never becomes a saved
                // channel row.
                arr.optString(i)?.takeIf { it.isNotBlank() }?.let { saved.add(SavedChannelEntity(it)) }
            }
        }
        if (saved.isNotEmpty()) savedChannelDao.insertAll(saved)
        val savedPl = mutableListOf<SavedPlaylistEntity>()
        root.optJSONArray("savedPlaylists")?.let { arr ->
            for (i in 0 until arr.length()) {
                // optLong gives 0 for an entry that is not a number, so such an entry is stored as
                // saved playlist id 0.
                savedPl.add(SavedPlaylistEntity(arr.optLong(i)))
            }
        }
        if (savedPl.isNotEmpty()) savedPlaylistDao.insertAll(savedPl)

        metaDao.upsert(
            IptvMetaEntity(
                nextPlaylistId = nextPlaylistId,
                nextChannelId = nextChannelId
            )
        )
        // The file is removed only after every table write above has returned.
        legacy.delete()
    }
}
