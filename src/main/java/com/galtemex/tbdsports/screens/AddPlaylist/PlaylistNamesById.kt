/*
 * Maps each playlist list to an id-to-name lookup; if two playlists share an id, the later one's
 * name wins.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.PlaylistEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun Flow<List<PlaylistEntity>>.playlistNamesById(): Flow<Map<Long, String>> =
    map { playlists -> playlists.associate { it.id to it.name } }
