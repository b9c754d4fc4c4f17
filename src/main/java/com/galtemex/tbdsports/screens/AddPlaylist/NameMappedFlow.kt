/*
 * Turns a flow of ValueHolder<String> into a plain String flow by wrapping each downstream
 * collector in a NameMappedCollector.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NameMappedFlow(
    private val upstream: Flow<ValueHolder<String>>
) : Flow<String> {
    /**
     * Each collect call starts its own upstream collection; upstream errors and completion reach
     * the caller unchanged.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            NameMappedCollector(collector)
        )
    }
}
