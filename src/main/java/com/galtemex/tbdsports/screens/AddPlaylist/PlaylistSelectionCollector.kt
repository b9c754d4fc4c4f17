/*
 * Consumes pairs of a selected playlist id and a refresh flag. With no selection, it empties the
 * category summaries and clears the adult-filter flag; otherwise it refreshes metadata only when
 * the flag is true.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.FlowCollector

class PlaylistSelectionCollector(private val viewModel: AddPlaylistViewModel) : FlowCollector<Pair<Long?, Boolean>> {
    override suspend fun emit(value: Pair<Long?, Boolean>) {
        val (selectedPlaylistId, shouldRefreshPlaylistMetadata) = value
        if (selectedPlaylistId == null) {
            viewModel._categorySummaries.value = emptyList()
            viewModel._isSelectedPlaylistAdultFiltered.value = false
        } else if (shouldRefreshPlaylistMetadata) {
            viewModel.refreshPlaylistMetadata(selectedPlaylistId)
        }
    }
}
