/*
 * Lets a collector of String receive ValueHolder values by passing on the value each holder
 * carries.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.FlowCollector

class NameMappedCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<ValueHolder<String>> {
    /**
     * No filtering here: every holder's string is emitted, including repeats.
     */
    override suspend fun emit(value: ValueHolder<String>) {
        downstream.emit(value.value)
    }
}
