/*
 * A playlist channel row whose category defaults to "General" and whose adult flag defaults to
 * false.
 */
package com.galtemex.tbdsports.data.iptv

data class ChannelEntity(
    val id: Long,
    val playlistId: Long,
    val name: String,
    val streamUrl: String,
    val groupTitle: String?,
    val logoUrl: String?,
    val categoryTitle: String = "General",
    val isAdult: Boolean = false,
)
