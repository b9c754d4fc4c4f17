/*
 * Mirrors ExoPlayer callbacks into Compose state: playing, buffering, live flag, position and
 * duration labels and progress fraction. It also tells the view model when playback is ready. Each
 * callback first checks the view model's current fatalError. While one is set, isPlaying is forced
 * false, buffering is never raised, and STATE_READY only clears buffering. The view model is read
 * through a State, so callbacks reach the newest instance rather than one captured when the
 * listener was built.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlaybackListener(
    private val latestViewModel: State<TBDPlayerViewModel>,
    private val isPlaying: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val isBuffering: MutableState<Boolean>,
    private val isLive: MutableState<Boolean>,
    private val positionLabel: MutableState<String>,
    private val durationLabel: MutableState<String>,
    private val progress: MutableFloatState,
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        // A fatal error wins over the player. A late "playing" callback can't show playback over
        // the error.
        if (latestViewModel.value.playbackState.value.fatalError != null) {
            isPlaying.value = false
        } else {
            isPlaying.value = playing
            // Both this and STATE_READY call onPlaybackReady, so it can run more than once per
            // start.
            if (playing) latestViewModel.value.onPlaybackReady()
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> {
                if (latestViewModel.value.playbackState.value.fatalError == null) isBuffering.value = true
            }
            Player.STATE_READY -> {
                isBuffering.value = false
                if (latestViewModel.value.playbackState.value.fatalError == null) {
                    latestViewModel.value.onPlaybackReady()
                    // The lambda copies the live flag, both labels and the fraction into their
                    // state holders in one pass.
                    updateProgressLabels(exoPlayer) { live, position, duration, fraction ->
                        isLive.value = live
                        positionLabel.value = position
                        durationLabel.value = duration
                        progress.floatValue = fraction
                    }
                }
            }
            // Idle and ended clear buffering even with an error set, so no spinner outlives a stop
            // or the end.
            Player.STATE_IDLE, Player.STATE_ENDED -> isBuffering.value = false
        }
    }
}
