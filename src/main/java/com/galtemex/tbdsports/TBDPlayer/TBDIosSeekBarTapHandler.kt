/*
 * Turns a tap on a seek bar into a seek to the tapped point, given as a fraction of the bar width.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TBDIosSeekBarTapHandler(
    private val onSeek: (Float) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The x is clamped to 0..1 as in the drag handler, but no dragging flag is set.
        detectTapGestures { offset ->
            val frac = (offset.x / size.width).coerceIn(0f, 1f)
            onSeek(frac)
        }
    }
}
