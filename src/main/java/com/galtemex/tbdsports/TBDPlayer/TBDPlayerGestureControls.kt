/*
 * Turns the player area into a vertical-drag surface: dragging on the left half changes the
 * activity window's brightness, and dragging on the right half changes volume through a callback.
 * Drag handlers set which gesture is active and stamp a tick on every event. An effect keyed on
 * that tick clears the gesture 900 ms after the last event, which hides the matching centered HUD.
 * Brightness lives in local state, seeded from the window override or the system setting and
 * written to the window attributes, while volume stays owned by the caller and is only reported
 * through onVolumeChange.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun TBDPlayerGestureControls(
    enabled: Boolean,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // When disabled nothing is composed, so there is no drag surface or HUD, and the state
    // remembered below is dropped and created again once re-enabled.
    if (!enabled) return
    val context = LocalContext.current
    // Can be null for a context chain with no Activity; brightness is then still tracked and shown
    // in the HUD, but nothing is applied to a window.
    val activity = remember(context) { context.findPlayerActivity() }
    // The pointerInput block restarts only when the height changes, so it reads the current volume
    // and callback through these holders instead of captured values.
    val latestVolume by rememberUpdatedState(volume)
    val latestOnVolumeChange by rememberUpdatedState(onVolumeChange)
    // Read once here and read again at the start of every left-half drag.
    var brightness by remember { mutableFloatStateOf(readScreenBrightness(activity, context)) }
    var activeGesture by remember { mutableStateOf<GestureKind?>(null) }
    // A timestamp bumped on drag start, every move and drag end; each new value restarts the hide
    // effect, cancelling the pending delay.
    var indicatorTick by remember { mutableLongStateOf(0L) }
    // Only the bar fill uses this clamped fraction; the volume label below uses the raw volume.
    val volumeFraction = (volume / TBD_PLAYER_MAX_VOLUME).coerceIn(0f, 1f)

    // Hide the HUD shortly after the last gesture update.
    LaunchedEffect(indicatorTick) {
        // If a finger stays still mid-drag for over 900 ms, the gesture is cleared and later moves
        // in that drag hit the null branch and change nothing.
        if (activeGesture != null) {
            delay(900)
            activeGesture = null
        }
    }

    BoxWithConstraints(modifier.fillMaxSize()) {
        // The floor of 1 keeps the per-move delta division from dividing by zero when the layout
        // has no height.
        val screenHeightPx = with(LocalDensity.current) { maxHeight.toPx() }.coerceAtLeast(1f)

        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(screenHeightPx) {
                    // Local to this gesture coroutine; it accumulates the volume across the moves
                    // of one drag rather than re-reading the caller's value on each move.
                    var volumeAtStart = latestVolume
                    detectVerticalDragGestures(
                        onDragStart = { offset ->
                            // Left half controls brightness, right half controls volume.
                            val isBrightness = offset.x < size.width / 2f
                            activeGesture = if (isBrightness) GestureKind.Brightness else GestureKind.Volume
                            if (isBrightness) {
                                // Re-reading picks up brightness changes made outside this control
                                // since the last drag.
                                brightness = readScreenBrightness(activity, context)
                            } else {
                                volumeAtStart = latestVolume
                            }
                            indicatorTick = System.currentTimeMillis()
                        },
                        onDragEnd = { indicatorTick = System.currentTimeMillis() },
                        onDragCancel = { activeGesture = null },
                    ) { _, dragAmount ->
                        val delta = -dragAmount / screenHeightPx
                        // Upward drags report a negative dragAmount, so delta is positive; one
                        // full screen height equals a change of 1.0, e.g. dragging up 250 px on a
                        // 1000 px screen adds 0.25.
                        when (activeGesture) {
                            GestureKind.Brightness -> {
                                // The 0.05 floor keeps the screen from going fully dark;
                                // applyWindowBrightness clamps again to 0.01..1.
                                brightness = (brightness + delta).coerceIn(0.05f, 1f)
                                activity?.applyWindowBrightness(brightness)
                            }
                            GestureKind.Volume -> {
                                // Scaled by the maximum, so a half-screen drag moves volume by
                                // half of TBD_PLAYER_MAX_VOLUME.
                                volumeAtStart = (volumeAtStart + delta * TBD_PLAYER_MAX_VOLUME).coerceIn(0f, TBD_PLAYER_MAX_VOLUME)
                                latestOnVolumeChange(volumeAtStart)
                            }
                            null -> Unit
                        }
                        // Stamping every move keeps the HUD visible for the whole drag and
                        // restarts the 900 ms countdown.
                        indicatorTick = System.currentTimeMillis()
                    }
                },
        )

        // At most one of the two HUDs is visible, since activeGesture holds a single kind; both
        // fade and scale in over 220 ms and out over 180 ms.
        AnimatedVisibility(
            visible = activeGesture == GestureKind.Brightness,
            modifier = Modifier
                .align(Alignment.Center),
            enter = fadeIn(
                animationSpec = tween(220, easing = FastOutSlowInEasing),
                initialAlpha = 0f,
            ) + scaleIn(
                animationSpec = tween(220, easing = FastOutSlowInEasing),
                initialScale = 0.88f,
            ),
            exit = fadeOut(
                animationSpec = tween(180, easing = FastOutSlowInEasing),
                targetAlpha = 0f,
            ) + scaleOut(
                animationSpec = tween(180, easing = FastOutSlowInEasing),
                targetScale = 0.92f,
            ),
        ) {
            val metrics = LocalTBDPlayerMetrics.current
            // toInt truncates, so a brightness of 0.057 shows as 5%.
            IosGestureHud(Icons.Default.BrightnessMedium, brightness, "${(brightness * 100).toInt()}%", metrics)
        }

        AnimatedVisibility(
            visible = activeGesture == GestureKind.Volume,
            modifier = Modifier
                .align(Alignment.Center),
            enter = fadeIn(
                animationSpec = tween(220, easing = FastOutSlowInEasing),
                initialAlpha = 0f,
            ) + scaleIn(
                animationSpec = tween(220, easing = FastOutSlowInEasing),
                initialScale = 0.88f,
            ),
            exit = fadeOut(
                animationSpec = tween(180, easing = FastOutSlowInEasing),
                targetAlpha = 0f,
            ) + scaleOut(
                animationSpec = tween(180, easing = FastOutSlowInEasing),
                targetScale = 0.92f,
            ),
        ) {
            val metrics = LocalTBDPlayerMetrics.current
            // The label uses the raw volume, so it can exceed 100% when the maximum is above 1
            // while the bar stays capped at full.
            IosGestureHud(Icons.AutoMirrored.Filled.VolumeUp, volumeFraction, "${(volume * 100).toInt()}%", metrics)
        }
    }
}

/**
 * Draws a rounded pill with the icon, a 4 dp track filled by value clamped to 0..1, and the text
 * label, sized from the player metrics.
 */
@Composable
private fun IosGestureHud(
    icon: ImageVector,
    value: Float,
    label: String,
    metrics: TBDPlayerMetrics,
) {
    Box(
        modifier = Modifier
            .width(metrics.gestureHudWidth)
            .shadow(
                elevation = 10.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = Color.Black.copy(alpha = 0.50f),
            )
            .clip(RoundedCornerShape(16.dp))
            .background(TBDPlayerUi.hudBackground)
            .border(1.dp, TBDPlayerUi.iconButtonBorder, RoundedCornerShape(16.dp))
            .padding(horizontal = 18.dp, vertical = 16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, null, Modifier.size(metrics.gestureHudIcon), tint = TBDPlayerUi.iconTint)
            Spacer(Modifier.width(14.dp))
            Box(
                Modifier
                    .weight(1f)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(TBDPlayerUi.trackInactive),
            ) {
                // The fraction applies to the track's weighted width, so a value of 0.3 fills 30%
                // of the space left between the icon and the label.
                Box(
                    Modifier
                        .fillMaxWidth(value.coerceIn(0f, 1f))
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(2.dp))
                        .background(TBDPlayerUi.trackActive),
                )
            }
            Spacer(Modifier.width(14.dp))
            Text(label, color = Color.White, fontSize = metrics.gestureHudFontSize, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Follows baseContext links through ContextWrapper layers until one is an Activity, returning null
 * when the chain ends at a context that is not a wrapper.
 */
private fun Context.findPlayerActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        val activity = current as? Activity
        if (activity != null) return activity
        current = current.baseContext
    }
    return null
}

private fun readScreenBrightness(activity: Activity?, context: Context): Float {
    val windowBrightness = activity?.window?.attributes?.screenBrightness ?: -1f
    // A negative window value means no per-window override is set; values below 0.01 also fall
    // back to the system setting.
    if (windowBrightness in 0.01f..1f) return windowBrightness
    // Fall back to the system setting (0..255) when the window has no override.
    val systemBrightness = runCatching {
        // The setting is on a 0..255 scale, so 255 maps to 1.0, and a missing value (default 128)
        // maps to about 0.502; any exception yields 0.5.
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f
    }.getOrDefault(0.5f)
    // Uses the same 0.05 floor as the drag path, so a very low system setting starts a drag at
    // 0.05.
    return systemBrightness.coerceIn(0.05f, 1f)
}

private fun Activity.applyWindowBrightness(value: Float) {
    val attributes = window.attributes
    // Kept above 0.01 so the value is always a positive override rather than the negative
    // no-override value.
    attributes.screenBrightness = value.coerceIn(0.01f, 1f)
    // Assigning the attributes back is what makes the window apply the new brightness.
    window.attributes = attributes
}
