/*
 * Adapts one view model's update check into a plain no-argument callback.
 */
package com.galtemex.tbdsports.screens.Settings

// Bound reference to SettingsViewModel.checkForAppUpdate.
internal class CheckForAppUpdateFunction(
    private val receiver: SettingsViewModel,
) : Function0<Unit> {
    /**
     * Forwards on every call and keeps no state beyond the receiver.
     */
    override fun invoke() {
        receiver.checkForAppUpdate()
    }
}
