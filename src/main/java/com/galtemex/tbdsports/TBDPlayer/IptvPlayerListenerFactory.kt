/*
 * Turns Media3 playback state changes and errors into the caller's callbacks. Buffering starts a
 * coroutine timer in the given scope, and any later state change or error cancels it, so onIssue
 * reports a stall only after an unbroken buffering spell.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object IptvPlayerListenerFactory {

    /**
     * Reports ready and buffering, reports an issue when buffering lasts [stallTimeoutMs] or the
     * player fails, and asks for a restart when a live stream falls behind its window.
     */
    fun create(
        scope: CoroutineScope,
        isLive: () -> Boolean,
        onReady: () -> Unit,
        onBuffering: () -> Unit,
        onIssue: (String) -> Unit,
        onRestart: () -> Unit,
        stallTimeoutMs: Long,
        isLiveSource: Boolean,
    ): Player.Listener = object : Player.Listener {
        private var stallJob: Job? = null

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Cancelled before the switch, so any new state ends the old timer; e.g. buffering
            // that turns ready after 3 s of a 10 s timeout never reports a stall.
            stallJob?.cancel()
            when (playbackState) {
                Player.STATE_READY -> onReady()
                Player.STATE_BUFFERING -> {
                    onBuffering()
                    stallJob = scope.launch {
                        delay(stallTimeoutMs)
                        onIssue("Stream stalled")
                    }
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            stallJob?.cancel()
            // Falling behind the live window asks for a restart when isLiveSource is set or
            // isLive() returns true at that moment; every other error is reported through
            // mapPlaybackError.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW && (isLiveSource || isLive())) {
                onRestart()
            } else {
                onIssue(mapPlaybackError(error))
            }
        }
    }
}
