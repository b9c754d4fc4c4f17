/*
 * Forces the activity into landscape and later restores the orientation it had before. A single
 * saved value is shared by all callers, and both changes use a jump-cut rotation animation.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager

object TBDPlayerOrientation {
    private var savedOrientation: Int? = null

    fun lockLandscape(activity: Activity?) {
        activity ?: return
        prepareInstantTransition(activity)
        // Only the first lock saves, so repeated locks keep the pre-lock orientation instead of
        // overwriting it with landscape.
        if (savedOrientation == null) {
            savedOrientation = activity.requestedOrientation
        }
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Switches the window to a jump-cut rotation so the orientation change is instant.
     */
    fun prepareInstantTransition(activity: Activity) {
        val window = activity.window
        val attributes = window.attributes
        if (attributes.rotationAnimation != WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT) {
            attributes.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT
            window.attributes = attributes
        }
    }

    /**
     * Does nothing when no orientation was saved or activity is null; with a null activity the
     * saved value is kept for a later reset.
     */
    fun reset(activity: Activity?) {
        val prev = savedOrientation

        if (activity != null && prev != null) {
            prepareInstantTransition(activity)
            activity.requestedOrientation = prev
            savedOrientation = null
        }
    }
}
