/*
 * Undoes the player setup when the Compose effect leaves. It runs removePipClosedHandler, detaches
 * both listeners and then releases the player. Release comes last so no listener sees teardown.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposableEffect(
    private val removePipClosedHandler: () -> Unit,
    private val exoPlayer: ExoPlayer,
    private val listener: PlaybackListener,
    private val issueListener: Player.Listener,
) : DisposableEffectResult {

    override fun dispose() {
        removePipClosedHandler()
        exoPlayer.removeListener(listener)
        exoPlayer.removeListener(issueListener)
        exoPlayer.release()
    }
}
