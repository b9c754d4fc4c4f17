/*
 * Sets FLAG_SECURE on the hosting Activity's window while enabled and clears it when the effect is
 * disposed.
 */
package com.galtemex.tbdsports.security

import android.app.Activity
import android.view.WindowManager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Blocks screenshots and screen recording while enabled.
 */
@Composable
fun SecureScreenEffect(enabled: Boolean = true) {
    val context = LocalContext.current
    // Keyed on enabled and context, so a change first disposes, clearing the flag, then reapplies
    // it. A context that is not an Activity gives a null window and no effect.
    DisposableEffect(enabled, context) {
        val window = (context as? Activity)?.window
        if (enabled && window != null) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
