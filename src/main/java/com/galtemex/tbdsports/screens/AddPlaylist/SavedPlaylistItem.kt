/*
 * Draws one saved playlist card by list index. It turns the shared id sets and error map into
 * per-card flags and wires each card action to the view model, the file opener or the caller's
 * delete callback.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galtemex.tbdsports.data.iptv.PlaylistEntity

private class SavedPlaylistItem(
    private val items: List<PlaylistEntity>,
    private val savedPlaylistIds: Set<Long>,
    private val syncingPlaylistIds: Set<Long>,
    private val playlistSyncErrors: Map<Long, String?>,
    private val viewModel: AddPlaylistViewModel,
    private val context: Context,
    private val onRequestDeletePlaylist: (PlaylistEntity) -> Unit,
) {
    /**
     * The operator form lets an instance be called directly with a list item scope and an index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val playlist = items[index]
        // An id missing from playlistSyncErrors gives a null syncError, the same as a stored null.
        // Delete is passed up to onRequestDeletePlaylist instead of the view model.
        SavedPlaylistCard(
            playlist = playlist,
            isSaved = playlist.id in savedPlaylistIds,
            isSyncing = playlist.id in syncingPlaylistIds,
            syncError = playlistSyncErrors[playlist.id],
            onAddChannels = { viewModel.addChannelsToLibrary(playlist) },
            onRefresh = { viewModel.refreshPlaylist(playlist) },
            onUpdate = { viewModel.updatePlaylist(playlist) },
            onEdit = { viewModel.openEdit(playlist) },
            // Only needs the context, not the view model
            onOpenFile = { openPlaylistFile(context, playlist) },
            onDelete = { onRequestDeletePlaylist(playlist) },
        )
    }
}
