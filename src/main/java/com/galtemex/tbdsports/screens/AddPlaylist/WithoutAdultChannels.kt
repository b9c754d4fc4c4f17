/*
 * Passes each emitted channel list through AdultChannelFilter with its flag set to true, and emits
 * the filtered list.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.AdultChannelFilter
import com.galtemex.tbdsports.data.iptv.ChannelEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun Flow<List<ChannelEntity>>.withoutAdultChannels(): Flow<List<ChannelEntity>> =
    map { AdultChannelFilter.filter(it, true) }
