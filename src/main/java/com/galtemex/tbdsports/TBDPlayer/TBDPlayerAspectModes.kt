package com.galtemex.tbdsports.TBDPlayer

object TBDPlayerAspectModes {

    // Player resize modes: fit (0), fill (3), zoom (4)
    val modes = listOf(
        0,
        3,
        4
    )

    val labels = listOf("Fit", "Fill", "Zoom")

    const val DEFAULT_INDEX = 1

    fun labelFor(index: Int): String {
        // Index 7 clamps to 2, giving "Zoom"; a negative index falls back to "Fill".
        val safeIndex = index.coerceAtMost(modes.lastIndex)
        return labels.getOrElse(safeIndex) { labels[DEFAULT_INDEX] }
    }
}
