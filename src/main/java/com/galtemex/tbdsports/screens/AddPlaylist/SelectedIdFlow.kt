/*
 * Turns a flow of AddPlaylistUiState into a flow of nullable ids by wrapping each downstream
 * collector in a SelectedIdCollector.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectedIdFlow(
    private val upstream: Flow<AddPlaylistUiState>
) : Flow<Long?> {
    /**
     * Each collect call starts its own upstream collection, and every state yields exactly one id.
     */
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(
            SelectedIdCollector(collector)
        )
    }
}
