/*
 * Rejects a local file by blanking localFileUri and localFileName and setting isError with the
 * message AppErrorMessages maps from the throwable.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import com.galtemex.tbdsports.data.AppErrorMessages
import kotlinx.coroutines.flow.update

internal class LocalFileErrorUpdater(private val viewModel: AddPlaylistViewModel, private val throwable: Throwable) {
    operator fun invoke() {
        viewModel._uiState.update {
            it.copy(
                localFileUri = "",
                localFileName = "",
                message = AppErrorMessages.map(throwable),
                isError = true,
            )
        }
    }
}
