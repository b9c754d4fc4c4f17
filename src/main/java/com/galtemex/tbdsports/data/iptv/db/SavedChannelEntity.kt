/*
 * Wraps the string key under which one channel is saved.
 */
package com.galtemex.tbdsports.data.iptv.db

data class SavedChannelEntity(
    val key: String,
)
