/*
 * Click handler bound to one playlist. It calls selectPlaylist on the view model with that
 * playlist's id.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.PlaylistEntity

private class SelectPlaylistClick(
    private val viewModel:AddPlaylistViewModel,
    private val playlist:PlaylistEntity
): Function0<Unit> {
    override fun invoke() {
        viewModel.selectPlaylist(playlist.id)
    }
}
