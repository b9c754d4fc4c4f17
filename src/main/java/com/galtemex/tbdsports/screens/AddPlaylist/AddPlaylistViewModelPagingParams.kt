/*
 * Builds paging parameters from UI selections; only the SAVED tab sets savedOnly, so every other
 * tab lists all channels.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

private fun AddPlaylistViewModel.pagingParams(
    playlistId: Long?,
    query: String,
    tab: ChannelTab,
    categoryTitle: String?,
): AddPlaylistViewModel.PagingParams = AddPlaylistViewModel.PagingParams(
    playlistId = playlistId,
    searchQuery = query,
    savedOnly = tab == ChannelTab.SAVED,
    categoryTitle = categoryTitle,
)
