/*
 * Checks a picked local playlist file before recording it in the view model, and reports the
 * failure or the success through an updater that runs on the main dispatcher.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun AddPlaylistViewModel.importLocalFile(uri: Uri, displayName: String) {
    // The same URI string is both validated and stored as the source.
    val source = uri.toString()
    val validation = repository.validatePlaylistSource(source)
    if (validation.isFailure) {
        val error = validation.exceptionOrNull()
            ?: Exception("Invalid M3U file. Choose a valid .m3u or .m3u8 file.")
        withContext(Dispatchers.Main) {
            LocalFileErrorUpdater(viewModel = this@importLocalFile, throwable = error)()
        }
        return
    }
    // A blank display name falls back to a default file name.
    val safeName = displayName.ifBlank { "playlist.m3u" }
    withContext(Dispatchers.Main) {
        LocalFileUpdater(viewModel = this@importLocalFile, fileName = safeName, uriString = source)()
    }
}
