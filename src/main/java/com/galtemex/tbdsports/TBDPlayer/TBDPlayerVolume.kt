/*
 * Maps one app volume level in the range 0..2 onto the system music stream plus ExoPlayer gain,
 * and reads it back. Up to 1.0, the player stays at unity gain and the stream volume carries the
 * level. Above 1.0, the stream is pinned at its maximum and the excess becomes player gain.
 * readLevel inverts this split.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.content.Context
import android.media.AudioManager
import androidx.media3.exoplayer.ExoPlayer

/** Maximum app volume level (1.0 = normal; above 1.0 uses player gain after system volume is maxed). */
const val TBD_PLAYER_MAX_VOLUME = 2f

object TBDPlayerVolume {

    fun applyLevel(context: Context, player: ExoPlayer, level: Float) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Coerced to at least 1 so readLevel's ratio never divides by zero.
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        val clamped = level.coerceIn(0f, TBD_PLAYER_MAX_VOLUME)

        when {
            clamped <= 0f -> {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
                player.volume = 0f
            }
            clamped <= 1f -> {
                player.volume = 1f
                // Example: a level of 0.5 with a maximum of 15 truncates to stream step 7.
                val streamLevel = (clamped * maxVolume).toInt().coerceIn(0, maxVolume)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamLevel, 0)
            }
            else -> {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
                player.volume = clamped
            }
        }
    }

    fun readLevel(context: Context, player: ExoPlayer): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        val systemRatio = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume
        val playerGain = player.volume
        // The tolerances absorb rounding; gain above 1 counts only when the stream is effectively
        // at its maximum.
        if (playerGain > 1.01f && systemRatio >= 0.98f) {
            return playerGain.coerceIn(1f, TBD_PLAYER_MAX_VOLUME)
        }
        if (playerGain <= 0.001f && systemRatio <= 0.001f) {
            return 0f
        }
        return systemRatio.coerceIn(0f, 1f)
    }
}
