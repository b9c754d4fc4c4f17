/*
 * Turns horizontal drags on a seek bar into seek fractions, and keeps a shared dragging flag
 * raised from drag start until the drag ends or is cancelled.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TBDIosSeekBarDragHandler(
    private val isDragging: MutableState<Boolean>,
    private val onSeek: (Float) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each move divides the pointer x by the bar width and clamps to 0..1, so x 150 on a 300
        // px bar seeks to 0.5 and drags past either end give 0 or 1. Each change is consumed.
        detectHorizontalDragGestures(
            onDragStart = { isDragging.value = true },
            onDragEnd = { isDragging.value = false },
            onDragCancel = { isDragging.value = false },
            onHorizontalDrag = { change, _ ->
                change.consume()
                val frac = (change.position.x / size.width).coerceIn(0f, 1f)
                onSeek(frac)
            }
        )
    }
}
