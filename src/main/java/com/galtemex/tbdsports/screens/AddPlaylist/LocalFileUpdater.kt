/*
 * Records a chosen local file's URI and name in UI state, clears any message or error, and fills
 * in the playlist name when none was entered.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.iptv.LocalM3uHelper
import kotlinx.coroutines.flow.update

internal class LocalFileUpdater(private val viewModel: AddPlaylistViewModel, private val fileName: String, private val uriString: String) {
    operator fun invoke() {
        viewModel._uiState.update { state ->
            val updatedName = if (state.name.isBlank()) LocalM3uHelper.defaultPlaylistName(fileName) else state.name
            state.copy(
                name = updatedName,
                localFileUri = uriString,
                localFileName = fileName,
                message = null,
                isError = false,
            )
        }
    }
}
