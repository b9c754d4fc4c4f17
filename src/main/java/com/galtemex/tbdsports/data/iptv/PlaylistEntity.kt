/*
 * A saved playlist record whose addedAt defaults to the creation time in epoch milliseconds.
 */
package com.galtemex.tbdsports.data.iptv

data class PlaylistEntity(
    val id: Long,
    val name: String,
    val url: String,
    val channelCount: Int = 0,
    val addedAt: Long = System.currentTimeMillis()
)
