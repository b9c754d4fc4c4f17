/*
 * Holds one channel together with the name of its playlist and its category, as a single search
 * result.
 */
package com.galtemex.tbdsports.data.iptv

data class ChannelSearchResult(
    val channel: ChannelEntity,
    val playlistName: String,
    val category: String
)
