package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration

/** Player metrics explicitly provided, falling back to the default metrics. */
val LocalTBDPlayerMetrics = staticCompositionLocalOf { TBDPlayerMetrics.default() }

@Composable
fun rememberTBDPlayerMetrics(isFullscreen: Boolean = true): TBDPlayerMetrics {
    val configuration = LocalConfiguration.current
    val widthDp = configuration.screenWidthDp
    val heightDp = configuration.screenHeightDp
    // Keyed on screen size and fullscreen, so metrics are recomputed after rotation, resize or a
    // fullscreen change and reused otherwise.
    return remember(widthDp, heightDp, isFullscreen) {
        TBDPlayerMetrics.from(widthDp, heightDp, isFullscreen)
    }
}
