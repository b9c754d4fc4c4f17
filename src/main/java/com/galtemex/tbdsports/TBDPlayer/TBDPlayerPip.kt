/*
 * Wraps the platform picture-in-picture calls so that they return false or do nothing below API 26
 * or on devices without the PiP feature. Both enter and updateAutoEnter build their params through
 * buildParams, which checks the ratio and adds auto-enter and seamless resize only from API 31.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Rational

object TBDPlayerPip {

    /**
     * Checks the feature on the package manager of the activity found from context, and returns
     * false when no activity is found.
     */
    fun isSupported(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val activity = context.findTbdActivity() ?: return false
        return activity.packageManager.hasSystemFeature(
            PackageManager.FEATURE_PICTURE_IN_PICTURE
        )
    }

    fun enter(
        activity: Activity,
        aspectRatio: Rational = Rational(16, 9),
    ): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        if (!activity.packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )
        ) return false
        // runCatching turns any exception from enterPictureInPictureMode into false instead of
        // letting it propagate.
        return runCatching {
            // A manual entry always asks for auto-enter off, whatever updateAutoEnter set earlier.
            activity.enterPictureInPictureMode(buildParams(aspectRatio, autoEnterEnabled = false))
        }.getOrDefault(false)
    }

    fun updateAutoEnter(
        activity: Activity,
        enabled: Boolean,
        aspectRatio: Rational,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) return
        // Stores the params on the activity without entering PiP, so the system can auto-enter
        // later when enabled is true on API 31 or above.
        activity.setPictureInPictureParams(buildParams(aspectRatio, autoEnterEnabled = enabled))
    }

    private fun buildParams(aspectRatio: Rational, autoEnterEnabled: Boolean): PictureInPictureParams {
        // A non-positive numerator or denominator falls back to 16:9
        val safeRatio = if (aspectRatio.numerator <= 0 || aspectRatio.denominator <= 0) {
            Rational(16, 9)
        } else {
            aspectRatio
        }

        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(safeRatio)

        // Below API 31 these flags are not set, so enabled has no effect there and only the ratio
        // is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder
                .setAutoEnterEnabled(autoEnterEnabled)
                .setSeamlessResizeEnabled(true)
        }

        return builder.build()
    }
}
