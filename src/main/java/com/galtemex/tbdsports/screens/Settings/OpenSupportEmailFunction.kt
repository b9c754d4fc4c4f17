/*
 * Turns the support-email action of one view model into a plain callback value.
 */
package com.galtemex.tbdsports.screens.Settings

// Bound reference to SettingsViewModel.openSupportEmail.
internal class OpenSupportEmailFunction(
    private val receiver: SettingsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.openSupportEmail()
    }
}
