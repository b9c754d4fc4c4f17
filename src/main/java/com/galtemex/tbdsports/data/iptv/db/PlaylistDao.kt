/*
 * Lists, looks up, inserts, counts and deletes PlaylistEntity rows, either by id or all at once.
 */
package com.galtemex.tbdsports.data.iptv.db

import com.galtemex.tbdsports.data.iptv.PlaylistEntity

interface PlaylistDao {
    fun getAll(): List<PlaylistEntity>

    fun getById(id: Long): PlaylistEntity?

    fun insert(playlist: PlaylistEntity)

    fun deleteById(id: Long)

    fun deleteAll()

    fun count(): Int
}
