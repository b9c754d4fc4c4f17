/*
 * Colour palette for the player overlay: translucent black fills with white borders, tracks and
 * text. Alpha rises for pressed states.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.ui.graphics.Color

object TBDPlayerUi {
    val iconButtonBg = Color.Black.copy(alpha = 0.58f)
    /**
     * Pressed fill goes from 0.58 to 0.74 alpha, so a tap visibly darkens.
     */
    val iconButtonBgPressed = Color.Black.copy(alpha = 0.74f)
    val iconButtonBorder = Color.White.copy(alpha = 0.62f)
    val iconTint = Color.White
    /**
     * Primary buttons invert the scheme: near-opaque white fill under a dark icon.
     */
    val primaryButtonBg = Color.White.copy(alpha = 0.94f)
    val primaryButtonBgPressed = Color.White.copy(alpha = 0.82f)
    val primaryIconTint = Color(0xFF141414)
    val glassLight = Color.Black.copy(alpha = 0.5f)
    val glassMedium = Color.Black.copy(alpha = 0.62f)
    val glassPressed = Color.Black.copy(alpha = 0.72f)
    val glassBorder = Color.White.copy(alpha = 0.45f)
    /**
     * Inactive track at 0.35 alpha sits behind the solid white active part.
     */
    val trackInactive = Color.White.copy(alpha = 0.35f)
    val trackActive = Color.White
    val textPrimary = Color.White
    val textSecondary = Color.White.copy(alpha = 0.78f)
    val liveRed = Color(0xFFFF453A)
    val accentBlue = Color(0xFF0A84FF)
    val hudBackground = Color.Black.copy(alpha = 0.72f)
    val topScrim = Color.Black.copy(alpha = 0.62f)
    val bottomScrim = Color.Black.copy(alpha = 0.68f)
}
