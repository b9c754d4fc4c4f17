/*
 * Holds the nextPlaylistId and nextChannelId counters, both defaulting to 1, under id 1.
 */
package com.galtemex.tbdsports.data.iptv.db

data class IptvMetaEntity(
    val id: Int = 1,
    val nextPlaylistId: Long = 1L,
    val nextChannelId: Long = 1L,
)
