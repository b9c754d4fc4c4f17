/*
 * Returns the playlist that matches the state's selected id, or null when nothing matches, such as
 * a null selection.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.PlaylistEntity

private fun AddPlaylistViewModel.selectedPlaylist(
    state: AddPlaylistUiState,
    playlists: List<PlaylistEntity>,
): PlaylistEntity? = playlists.firstOrNull { it.id == state.selectedPlaylistId }
