/*
 * Click handler that passes its captured Context and playlist to sharePlaylist when clicked.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import android.content.Context
import com.galtemex.tbdsports.data.iptv.PlaylistEntity

private class SharePlaylistClick(
    private val context:Context,
    private val playlist:PlaylistEntity
): Function0<Unit> {
    override fun invoke() {
        sharePlaylist(context, playlist)
    }
}
