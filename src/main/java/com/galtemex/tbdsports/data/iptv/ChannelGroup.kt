/*
 * Bundles a list of channels under one title.
 */
package com.galtemex.tbdsports.data.iptv

data class ChannelGroup(
    val title: String,
    val channels: List<ChannelEntity>,
)
