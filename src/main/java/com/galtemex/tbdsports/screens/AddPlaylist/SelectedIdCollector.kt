/*
 * Lets a collector of Long? receive AddPlaylistUiState values by passing on each state's
 * selectedPlaylistId.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.FlowCollector

class SelectedIdCollector(
    private val downstream: FlowCollector<Long?>
) : FlowCollector<AddPlaylistUiState> {
    /**
     * A null id is forwarded as is, so downstream must handle the case of no selection.
     */
    override suspend fun emit(value: AddPlaylistUiState) {
        downstream.emit(value.selectedPlaylistId)
    }
}
