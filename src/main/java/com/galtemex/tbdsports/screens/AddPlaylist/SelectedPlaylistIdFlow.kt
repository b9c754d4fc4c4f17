/*
 * Turns a UI state flow into a flow of selected playlist ids; each collect call collects the
 * upstream again.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectedPlaylistIdFlow(private val upstream: Flow<AddPlaylistUiState>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(SelectedPlaylistIdCollector(downstream = collector))
    }
}
