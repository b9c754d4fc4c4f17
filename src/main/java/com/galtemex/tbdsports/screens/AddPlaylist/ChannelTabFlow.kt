/*
 * Turns a flow of AddPlaylistUiState into a flow of ChannelTab by wrapping each downstream
 * collector in a ChannelTabCollector.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelTabFlow(
    private val upstream: Flow<AddPlaylistUiState>
) : Flow<ChannelTab> {
    /**
     * Each collect call starts its own upstream collection; upstream errors and completion pass
     * straight through.
     */
    override suspend fun collect(collector: FlowCollector<ChannelTab>) {
        upstream.collect(ChannelTabCollector(collector))
    }
}
