/*
 * Cleanup result for a Compose disposable effect; when the effect is disposed it restores the
 * default system bars on the activity's window.
 */
package com.galtemex.tbdsports.screens.AppUpdate

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import com.galtemex.tbdsports.ui.AppSystemBars
import com.galtemex.tbdsports.ui.AppUiCoordinator

class AppUpdateOverlayDisposableEffect(
    private val activity: Activity
) : DisposableEffectResult {
    override fun dispose() {
        // If AppUiCoordinator reports the player screen, the bars are left as they are.
        if (!AppUiCoordinator.isPlayerScreen()) {
            AppSystemBars.applyDefault(
                activity.window,
                activity.window.decorView
            )
        }
    }
}
