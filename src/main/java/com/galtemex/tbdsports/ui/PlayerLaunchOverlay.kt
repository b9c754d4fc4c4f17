/*
 * Places a full-size black View on an activity's decor view, above Compose content, and later
 * removes it. show adds the cover once, tagged with COVER_TAG, or only raises the existing one.
 * bringToFront raises it again, and hide removes it. A weak reference to the last activity passed
 * to show lets hide work when called with null.
 */
package com.galtemex.tbdsports.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * Decor-level cover so black is painted above Compose (and navigation) before player transition.
 */
object PlayerLaunchOverlay {
    private var attachedActivity: WeakReference<Activity>? = null

    fun show(activity: Activity) {
        FullscreenTransitionLog.event(activity, "PlayerLaunchOverlay.show")
        attachedActivity = WeakReference(activity)
        val decor = activity.window.decorView as? ViewGroup ?: return
        // A repeated show does not stack a second cover; it only raises the one already there.
        if (decor.findViewWithTag<View>(COVER_TAG) != null) {
            decor.findViewWithTag<View>(COVER_TAG)?.bringToFront()
            return
        }
        val cover =
            View(activity).apply {
                tag = COVER_TAG
                setBackgroundColor(Color.BLACK)
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
                // Clickable and focusable, so touches and key focus stop at the cover and do not
                // reach the content beneath.
                isClickable = true
                isFocusable = true
                elevation = 10_000f
            }
        decor.addView(cover)
        cover.bringToFront()
        decor.requestLayout()
    }

    fun bringToFront(activity: Activity?) {
        activity?.let { act ->
            (act.window.decorView as? ViewGroup)?.findViewWithTag<View>(COVER_TAG)?.bringToFront()
        }
    }

    fun hide(activity: Activity?) {
        FullscreenTransitionLog.event(activity, "PlayerLaunchOverlay.hide")
        val act = activity ?: attachedActivity?.get()
        val decor = act?.window?.decorView as? ViewGroup ?: return
        decor.findViewWithTag<View>(COVER_TAG)?.let { decor.removeView(it) }
        // The reference is cleared only when the cover was taken off the remembered activity, so
        // hiding on a different activity keeps it.
        if (act == attachedActivity?.get()) {
            attachedActivity = null
        }
    }

    const val COVER_TAG = "tbd_player_launch_cover"
}
