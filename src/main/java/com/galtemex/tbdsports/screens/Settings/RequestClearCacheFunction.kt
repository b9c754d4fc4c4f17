/*
 * Exposes one view model's cache-clear request as a no-argument callback value.
 */
package com.galtemex.tbdsports.screens.Settings

// Bound reference to SettingsViewModel.requestClearCache.
internal class RequestClearCacheFunction(
    private val receiver: SettingsViewModel,
) : Function0<Unit> {
    /**
     * Only forwards the call, so the view model alone decides what the request does.
     */
    override fun invoke() {
        receiver.requestClearCache()
    }
}
