/*
 * Collects Triple scroll values and forwards each one as a ChannelListScrollState. The second and
 * third elements become the state's two numbers.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class PlaylistChannelsScrollCollector(
    private val onScrollStateChange:Function1<ChannelListScrollState,Unit>,
    private val selectedCategoryState:MutableState<String>
): FlowCollector<Triple<String,Int,Int>> {
    override suspend fun emit(value: Triple<String,Int,Int>) {
        // Reads the category from the shared state when each value arrives. The triple's first
        // element is not used for it.
        val category = selectedCategoryState.value
        onScrollStateChange(ChannelListScrollState(value.second, value.third, category))
    }
}
