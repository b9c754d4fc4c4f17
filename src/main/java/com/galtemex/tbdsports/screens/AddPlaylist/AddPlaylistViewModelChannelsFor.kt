/*
 * Turns paging parameters into a paged channel flow: with a playlist id, the repository query gets
 * the search text, saved-only flag and category; without one, nothing is queried.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import androidx.paging.PagingData
import com.galtemex.tbdsports.data.iptv.ChannelEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

private fun AddPlaylistViewModel.channelsFor(params: AddPlaylistViewModel.PagingParams): Flow<PagingData<ChannelEntity>> =
    params.playlistId?.let { playlistId ->
        repository.pagedPlaylistChannels(
            playlistId,
            params.searchQuery,
            params.savedOnly,
            params.categoryTitle,
        )
    } ?: flowOf(PagingData.empty()) // No playlist selected: a single empty page.
