/*
 * Casts each value to AddPlaylistUiState and passes only its selectedPlaylistId downstream.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.FlowCollector

class SelectedPlaylistIdCollector<T>(private val downstream: FlowCollector<Long?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as AddPlaylistUiState).selectedPlaylistId)
    }
}
