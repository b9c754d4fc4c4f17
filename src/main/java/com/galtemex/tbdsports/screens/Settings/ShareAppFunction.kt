/*
 * Wraps the share action of one view model in a no-argument callback.
 */
package com.galtemex.tbdsports.screens.Settings

// Bound reference to SettingsViewModel.shareApp.
internal class ShareAppFunction(
    private val receiver: SettingsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.shareApp()
    }
}
