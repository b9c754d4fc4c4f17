package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.ui.graphics.Color

/**
 * Shared player palette: translucent black surfaces over video with white foreground.
 */
object TBDPlayerUi {
    val IconButtonBg = Color.Black.copy(alpha = 0.58f)
    /**
     * Pressed states raise the black alpha, for example 0.58 to 0.74.
     */
    val IconButtonBgPressed = Color.Black.copy(alpha = 0.74f)
    val IconButtonBorder = Color.White.copy(alpha = 0.62f)
    val IconTint = Color.White
    val PrimaryButtonBg = Color.White.copy(alpha = 0.94f)
    /**
     * The white primary button instead lowers alpha when pressed (0.94 to 0.82).
     */
    val PrimaryButtonBgPressed = Color.White.copy(alpha = 0.82f)
    /**
     * Near-black icon tint for the near-opaque white primary button.
     */
    val PrimaryIconTint = Color(0xFF141414)
    val GlassLight = Color.Black.copy(alpha = 0.5f)
    val GlassMedium = Color.Black.copy(alpha = 0.62f)
    val GlassPressed = Color.Black.copy(alpha = 0.72f)
    val GlassBorder = Color.White.copy(alpha = 0.45f)
    val TrackInactive = Color.White.copy(alpha = 0.35f)
    val TrackActive = Color.White
    val TextPrimary = Color.White
    val TextSecondary = Color.White.copy(alpha = 0.78f)
    val LiveRed = Color(0xFFFF453A)
    val AccentBlue = Color(0xFF0A84FF)
    val HudBackground = Color.Black.copy(alpha = 0.72f)
    val TopScrim = Color.Black.copy(alpha = 0.62f)
    val BottomScrim = Color.Black.copy(alpha = 0.68f)
}
