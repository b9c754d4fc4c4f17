/*
 * Lets a collector of ChannelTab receive AddPlaylistUiState values by passing on just each state's
 * channelTab.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.FlowCollector

class ChannelTabCollector(
    private val downstream: FlowCollector<ChannelTab>
) : FlowCollector<AddPlaylistUiState> {
    /**
     * Forwards every state it gets, so equal tabs from repeated states are emitted again.
     */
    override suspend fun emit(value: AddPlaylistUiState) {
        downstream.emit(value.channelTab)
    }
}
