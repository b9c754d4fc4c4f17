/*
 * Adapts one view model's auto-play toggle into a single-argument Boolean callback.
 */
package com.galtemex.tbdsports.screens.Settings

// Bound reference to SettingsViewModel.toggleAutoPlay.
internal class ToggleAutoPlayFunction(
    private val receiver: SettingsViewModel,
) : Function1<Boolean, Unit> {
    /**
     * The flag is passed through unchanged.
     */
    override fun invoke(enabled: Boolean) {
        receiver.toggleAutoPlay(enabled)
    }
}
