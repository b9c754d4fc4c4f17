/*
 * Switches an Activity window between two system-bar states: visible bars over a fixed dark
 * background, and hidden bars for immersive playback. Both states turn off decor fitting, so
 * content is laid out edge to edge and Compose roots must apply insets themselves, as
 * appScreenInsets does. Only the playback state changes the display cutout mode, on API 28 and
 * above, and the default state leaves it as is, so resetDisplayCutout has to be called separately
 * to go back. Every entry point does nothing on a null window.
 */
package com.galtemex.tbdsports.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Edge-to-edge layout is always on. Status/navigation bars are either shown (dark bar color)
 * or hidden (immersive playback).
 */
object AppSystemBars {
    /**
     * The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as a Long; toInt() keeps
     * the same ARGB bits as the Int that the window color setters take.
     */
    private const val BAR_COLOR = 0xFF0A0A0C.toInt()

    /** Keeps system bars visible with light-on-dark appearance. */
    fun applyDefault(window: Window?, decorView: View) {
        if (window == null) return
        FullscreenTransitionLog.event("AppSystemBars.applyDefault decorFits=false showBars")
        // The window background is painted in the bar color too, so areas not covered by content
        // match the bars.
        window.setBackgroundDrawable(ColorDrawable(BAR_COLOR))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = BAR_COLOR
        window.navigationBarColor = BAR_COLOR
        val controller = WindowInsetsControllerCompat(window, decorView)
        controller.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
    }

    /** Playback: hide bars; a swipe from the edge reveals them transiently. */
    fun applyPlayerImmersive(window: Window?, decorView: View) {
        if (window == null) return
        FullscreenTransitionLog.event("AppSystemBars.applyPlayerImmersive decorFits=false hideBars")
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // layoutInDisplayCutoutMode only exists from API 28, so older devices keep their default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            // The attributes object is changed in place, but the window only applies the change
            // once it is assigned back.
            window.attributes = lp
        }
        // With transparent bars, the black window background shows through whenever a swipe brings
        // the bars back for a moment.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val controller = WindowInsetsControllerCompat(window, decorView)
        controller.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /** Same as [applyDefault], without logging the transition. */
    fun applyUpdateScreen(window: Window?, decorView: View) {
        if (window == null) return
        window.setBackgroundDrawable(ColorDrawable(BAR_COLOR))
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = BAR_COLOR
        window.navigationBarColor = BAR_COLOR
        val controller = WindowInsetsControllerCompat(window, decorView)
        controller.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
    }

    /** Fills the window background with black. */
    fun paintPlayerBlack(window: Window?) {
        if (window == null) return
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
    }

    /**
     * Undoes the cutout mode that applyPlayerImmersive sets, and does nothing below API 28, where
     * that mode was never set.
     */
    fun resetDisplayCutout(window: Window?) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        window.attributes = lp
    }

    /**
     * Convenience overload that takes both the window and its decor view from the activity and
     * does nothing when the activity is null.
     */
    fun applyDefault(activity: Activity?) {
        if (activity == null) return
        applyDefault(activity.window, activity.window.decorView)
    }
}
