package com.galtemex.tbdsports.TBDPlayer

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper

object TBDPlayerFeedback {
    fun playConnectionFailed(context: Context) {
        // Any failure creating or playing the tone is swallowed, so feedback never crashes
        // playback.
        runCatching {
            val generator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 85)
            generator.startTone(ToneGenerator.TONE_PROP_NACK, 250)
            // startTone returns at once, so the generator is released only after the tone played.
            Handler(Looper.getMainLooper()).postDelayed({ generator.release() }, 300)
        }
    }
}
