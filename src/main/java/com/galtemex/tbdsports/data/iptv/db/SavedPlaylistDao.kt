/*
 * Tracks saved playlists by their Long ids, which can be listed, added, removed, bulk-inserted or
 * cleared.
 */
package com.galtemex.tbdsports.data.iptv.db

interface SavedPlaylistDao {
    fun getAllIds(): List<Long>

    fun insert(entity: SavedPlaylistEntity)

    fun delete(id: Long)

    fun insertAll(entities: List<SavedPlaylistEntity>)

    fun clear()
}
