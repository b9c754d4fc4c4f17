/*
 * Click handler bound to one playlist. It asks the view model to open that playlist for editing.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.PlaylistEntity

private class OpenEditPlaylistClick(
    private val viewModel:AddPlaylistViewModel,
    private val playlist:PlaylistEntity
): Function0<Unit> {
    override fun invoke() {
        viewModel.openEditPlaylist(playlist)
    }
}
