/*
 * Turns a key function over playlists into a function over list positions. It passes items[index]
 * to the key function.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.PlaylistEntity
import kotlin.jvm.internal.Lambda

class SavedPlaylistsKeyLambda(
    private val key:Function1<PlaylistEntity,Any?>,
    private val items:List<PlaylistEntity>
): Lambda<Any?>(1), Function1<Int,Any?> {
    /**
     * Throws when the index lies outside items.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
