/*
 * Click handler that hands its captured playlist to the delete-request callback. It does not
 * delete anything itself.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.PlaylistEntity

private class RequestDeletePlaylistClick(
    private val onRequestDeletePlaylist:Function1<PlaylistEntity,Unit>,
    private val playlist:PlaylistEntity
): Function0<Unit> {
    override fun invoke() = onRequestDeletePlaylist(playlist)
}
