/*
 * Stores a validated edit-mode file's URI and name in UI state and clears any earlier message and
 * error flag.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.flow.update

internal class EditLocalFileUpdater(private val viewModel: AddPlaylistViewModel, private val uriString: String, private val fileName: String) {
    operator fun invoke() {
        viewModel._uiState.update {
            it.copy(
                message = null,
                isError = false,
                editLocalFileUri = uriString,
                editLocalFileName = fileName,
            )
        }
    }
}
