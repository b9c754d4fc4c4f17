/*
 * Writes numbered debug lines that trace fullscreen and black-cover sequencing. Each line carries
 * a running counter and the milliseconds since ElapsedClock was first touched. The Activity
 * overload also records the orientation, whether the decor view holds PlayerLaunchOverlay's cover,
 * and whether AppUiCoordinator reports its Compose cover as visible.
 */
package com.galtemex.tbdsports.ui

import android.app.Activity
import android.content.res.Configuration
import android.util.Log
import android.view.View

/** Debug logs for fullscreen / pre-launch black cover sequencing. Grep: FullscreenTransition */
object FullscreenTransitionLog {
    private const val TAG = "FullscreenTransition"
    /**
     * Both overloads share this counter, so their lines form one sequence in call order.
     */
    private var seq = 0

    fun event(activity: Activity?, message: String) {
        val n = ++seq
        val ms = ElapsedClock.elapsed()
        // With a null activity, the orientation is blank and nativeCover reads false.
        val orient = activity?.resources?.configuration?.orientationLabel() ?: ""
        val nativeCover = activity?.window?.decorView
            ?.findViewWithTag<View>(PlayerLaunchOverlay.COVER_TAG) != null
        val composeCover = AppUiCoordinator.isComposeCoverVisible()
        Log.d(
            TAG,
            "#$n +${ms}ms orient=$orient nativeCover=$nativeCover composeCover=$composeCover | $message",
        )
    }

    fun event(message: String) {
        val n = ++seq
        val ms = ElapsedClock.elapsed()
        Log.d(TAG, "#$n +${ms}ms | $message")
    }

    private fun Configuration.orientationLabel(): String =
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            else -> "undefined"
        }

    /** Milliseconds since this clock was first touched. */
    object ElapsedClock {
        /**
         * Set when ElapsedClock is first accessed, so the first logged event shows about +0ms.
         */
        private val start = android.os.SystemClock.elapsedRealtime()

        fun elapsed(): Long = android.os.SystemClock.elapsedRealtime() - start
    }
}
