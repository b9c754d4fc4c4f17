/*
 * Suspends for 150 ms and then runs onDelete. If the coroutine is cancelled during the wait,
 * onDelete never runs.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlinx.coroutines.delay

internal suspend fun playlistDeleteAfterDelay(onDelete:Function0<Unit>) {
    delay(150L)
    onDelete()
}
