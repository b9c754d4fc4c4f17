package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.ChannelEntity

/**
 * A recently watched channel as the list shows it; channel is what playback opens.
 */
data class RecentChannelUi(
    val channelName: String,
    val streamUrl: String,
    val channel: ChannelEntity,
)
