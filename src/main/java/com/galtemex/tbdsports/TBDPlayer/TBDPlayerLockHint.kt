/*
 * Draws a centered lock button that animates in and out with the visible flag and calls onUnlock
 * when tapped. Its sizes come from the metrics in LocalTBDPlayerMetrics.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Centered padlock shown while the player is locked; tapping it unlocks.
 */
@Composable
fun TBDPlayerLockHint(
    visible: Boolean,
    onUnlock: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reads the nearest provided metrics, or the 640x360 defaults when none are provided.
    val metrics = LocalTBDPlayerMetrics.current

    // Enters over 220 ms by fading in and growing from 90% scale, and leaves faster, over 180 ms,
    // while shrinking back to 90%.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.fillMaxSize(),
        enter = fadeIn(animationSpec = tween(220)) +
            scaleIn(
                animationSpec = tween(220),
                initialScale = 0.9f,
            ),
        exit = fadeOut(animationSpec = tween(180)) +
            scaleOut(
                animationSpec = tween(180),
                targetScale = 0.9f,
            ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Button and icon sizes come from lockButtonSize and lockIconSize, which are capped by
            // the screen's short edge.
            TBDPlayerPrimaryTouchButton(
                icon = Icons.Default.Lock,
                contentDescription = "Unlock",
                onClick = onUnlock,
                size = metrics.lockButtonSize,
                iconSize = metrics.lockIconSize,
            )
        }
    }
}
