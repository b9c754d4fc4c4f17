/*
 * Maps each UI state to a (selected playlist id, search query) pair, without dropping repeated
 * pairs.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun Flow<AddPlaylistUiState>.pagingKeys(): Flow<Pair<Long?, String>> = map {
    Pair(it.selectedPlaylistId, it.searchQuery)
}
