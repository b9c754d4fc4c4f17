package com.galtemex.tbdsports.TBDPlayer

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

object TBDPlayerFeedback {
    fun playConnectionFailed(context: Context) {
        // Any failure creating or playing the tone is swallowed, so feedback never crashes
        // playback.
        runCatching {
            val generator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 85)
            generator.startTone(ToneGenerator.TONE_PROP_NACK, 250)
            generator.release()
        }
    }
}
