/*
 * Packages one view model's playlist-clear request as a callback that a caller invokes without
 * arguments.
 */
package com.galtemex.tbdsports.screens.Settings

// Bound reference to SettingsViewModel.requestClearPlaylists.
internal class RequestClearPlaylistsFunction(
    private val receiver: SettingsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.requestClearPlaylists()
    }
}
