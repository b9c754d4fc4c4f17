/*
 * Turns a content-type function over playlists into a function over list positions. This lets lazy
 * lists ask for item types by index.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.PlaylistEntity
import kotlin.jvm.internal.Lambda

class SavedPlaylistsContentTypeLambda(
    private val contentType:Function1<PlaylistEntity,Any?>,
    private val items:List<PlaylistEntity>
): Lambda<Any?>(1), Function1<Int,Any?> {
    /**
     * Throws when the index lies outside items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
