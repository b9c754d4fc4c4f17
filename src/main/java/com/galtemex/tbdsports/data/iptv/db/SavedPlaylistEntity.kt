/*
 * Holds the id of one saved playlist, the row that SavedPlaylistDao stores.
 */
package com.galtemex.tbdsports.data.iptv.db

data class SavedPlaylistEntity(
    val playlistId: Long,
)
