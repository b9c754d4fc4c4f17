/*
 * Pairs a channel with the name of its playlist for cross-playlist search results.
 */
package com.galtemex.tbdsports.data.iptv.db

import com.galtemex.tbdsports.data.iptv.ChannelEntity

data class ChannelSearchRow(
    val channel: ChannelEntity,
    val playlistName: String,
)
