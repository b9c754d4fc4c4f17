/*
 * Validates a picked file URI through the repository, then switches to the main dispatcher. There
 * it hands off to EditLocalFileErrorUpdater or EditLocalFileUpdater, which change only the
 * edit-file fields of UI state.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EditLocalFileSelection(private val uri: Uri, private val viewModel: AddPlaylistViewModel, private val displayName: String) {
    suspend operator fun invoke() {
        val uriString = uri.toString()
        val validationResult = viewModel.repository.validatePlaylistSource(uriString)
        if (validationResult.isFailure) {
            // A failed result that carries no exception still gets a readable fallback error.
            val error = validationResult.exceptionOrNull()
                ?: Exception("Invalid M3U file. Choose a valid .m3u or .m3u8 file.")
            withContext(Dispatchers.Main) {
                EditLocalFileErrorUpdater(viewModel = viewModel, throwable = error)()
            }
        } else {
            // For example, an empty or all-space displayName is stored as playlist.m3u.
            val name = displayName.ifBlank { "playlist.m3u" }
            withContext(Dispatchers.Main) {
                EditLocalFileUpdater(
                    viewModel = viewModel,
                    uriString = uriString,
                    fileName = name,
                )()
            }
        }
    }
}
