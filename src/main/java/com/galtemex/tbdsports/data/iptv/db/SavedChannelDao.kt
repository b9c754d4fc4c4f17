/*
 * Keeps saved channels as plain string keys, added or removed one at a time or in bulk, deleted by
 * pattern, or cleared.
 */
package com.galtemex.tbdsports.data.iptv.db

interface SavedChannelDao {
    fun getAllKeys(): List<String>

    fun insert(entity: SavedChannelEntity)

    fun delete(key: String)

    fun insertAll(entities: List<SavedChannelEntity>)

    fun clear()

    fun deleteByPattern(pattern: String)
}
