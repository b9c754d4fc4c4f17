/*
 * On a rejected edit-mode file, sets isError with the message AppErrorMessages maps from the
 * throwable and blanks the edit file's URI and name.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.AppErrorMessages
import kotlinx.coroutines.flow.update

internal class EditLocalFileErrorUpdater(private val viewModel: AddPlaylistViewModel, private val throwable: Throwable) {
    operator fun invoke() {
        viewModel._uiState.update {
            it.copy(
                message = AppErrorMessages.map(throwable),
                isError = true,
                editLocalFileUri = "",
                editLocalFileName = "",
            )
        }
    }
}
