/*
 * Pairs the player's resize modes with display labels by shared index, with Fill as the default.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.media3.ui.AspectRatioFrameLayout

object TBDPlayerAspectModes {

    // Player resize modes: fit (0), fill (3), zoom (4)
    val modes = listOf(
        AspectRatioFrameLayout.RESIZE_MODE_FIT,
        AspectRatioFrameLayout.RESIZE_MODE_FILL,
        AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    )

    /**
     * Must keep the same order and length as modes.
     */
    val labels = listOf("Fit", "Fill", "Zoom")

    const val DEFAULT_INDEX = 1

    fun labelFor(index: Int): String {
        // An index past the end is clamped to the last mode, so 7 gives Zoom. A negative index
        // misses in getOrElse and falls back to Fill.
        val safeIndex = index.coerceAtMost(modes.lastIndex)
        return labels.getOrElse(safeIndex) { labels[DEFAULT_INDEX] }
    }
}
