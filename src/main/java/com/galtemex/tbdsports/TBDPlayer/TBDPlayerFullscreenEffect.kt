/*
 * Puts the hosting activity into player mode when this composable enters composition.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

import com.galtemex.tbdsports.ui.AppUiCoordinator

@Composable
fun TBDPlayerFullscreenEffect() {
    val activity = LocalContext.current.findTbdActivity()

    // Keyed on Unit, the effect runs once each time the composable enters composition, not on
    // recompositions. Its dispose block is empty.
    DisposableEffect(Unit) {
        AppUiCoordinator.enterPlayer(activity)

        onDispose {
        }
    }
}
