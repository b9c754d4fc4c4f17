/*
 * Bridges Compose to the PiP helpers. TBDPlayerPipEffect mirrors the activity's PiP mode into the
 * coordinator and a callback. After each committed composition it pushes eligibility and ratio
 * into the coordinator and into the activity's auto-enter params. Leaving composition clears that
 * state and turns auto-enter off. rememberTbdPlayerPipMode exposes the mode as Compose state.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.util.Rational

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

@Composable
fun TBDPlayerPipEffect(
    isEligible: Boolean,
    onPipChange: (Boolean) -> Unit = {},
    aspectRatio: Rational = Rational(16, 9),
) {
    val context = LocalContext.current
    // Without a ComponentActivity the effect does nothing, since the mode listener API needs one.
    val activity = remember(context) { context.findTbdActivity() as? ComponentActivity } ?: return

    // These states let the long-lived listener and onDispose read the latest arguments without
    // restarting the DisposableEffect.
    val eligibleState = rememberUpdatedState(isEligible)
    val aspectRatioState = rememberUpdatedState(aspectRatio)
    val onPipChangeState = rememberUpdatedState(onPipChange)

    DisposableEffect(activity) {
        val consumer = Consumer<PictureInPictureModeChangedInfo> { info ->
            val pip = info.isInPictureInPictureMode
            TBDPlayerPipCoordinator.isInPipMode = pip
            onPipChangeState.value.invoke(pip)
        }

        activity.addOnPictureInPictureModeChangedListener(consumer)
        // Report the current mode right away, not only on the next change
        val pipNow = activity.isInPictureInPictureMode
        TBDPlayerPipCoordinator.isInPipMode = pipNow
        onPipChangeState.value.invoke(pipNow)

        onDispose {
            activity.removeOnPictureInPictureModeChangedListener(consumer)
            // Clearing eligible makes tryEnterPip refuse once this effect leaves composition.
            TBDPlayerPipCoordinator.eligible = false
            TBDPlayerPipCoordinator.isInPipMode = false
            TBDPlayerPip.updateAutoEnter(activity, false, aspectRatioState.value)
        }
    }

    // SideEffect runs after every committed recomposition, so each new isEligible or aspectRatio
    // reaches both the coordinator and the activity's params.
    SideEffect {
        TBDPlayerPipCoordinator.eligible = eligibleState.value
        TBDPlayerPipCoordinator.aspectRatio = aspectRatioState.value
        TBDPlayerPip.updateAutoEnter(activity, eligibleState.value, aspectRatioState.value)
    }
}

@Composable
fun rememberTbdPlayerPipMode(): Boolean {
    val context = LocalContext.current
    val activity = remember(context) { context.findTbdActivity() as? ComponentActivity }
    // The state is seeded with the current mode, so the first read is right before the listener
    // reports any change.
    val pipState = remember(activity) { mutableStateOf(activity?.isInPictureInPictureMode ?: false) }
    // Returns false when no ComponentActivity is found, although pipState is still created.
    if (activity == null) return false

    DisposableEffect(activity) {
        val consumer = Consumer<PictureInPictureModeChangedInfo> { info ->
            pipState.value = info.isInPictureInPictureMode
        }

        activity.addOnPictureInPictureModeChangedListener(consumer)

        onDispose {
            activity.removeOnPictureInPictureModeChangedListener(consumer)
        }
    }

    // Reading the value makes the caller recompose whenever the listener changes it.
    return pipState.value
}
