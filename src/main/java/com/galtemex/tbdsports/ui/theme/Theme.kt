/*
 * Wraps content in Material 3 with a single fixed dark colour scheme built from the app palette;
 * there is no light scheme and no dynamic colour.
 */
package com.galtemex.tbdsports.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colour slots not listed here keep the darkColorScheme defaults. error reuses the accent red, so
 * error states and primary actions share one colour.
 */
private val DarkColors = darkColorScheme(
    primary = AppRed,
    onPrimary = Color.White,
    secondary = AppAddPlaylistGreen,
    background = AppBackground,
    onBackground = Color.White,
    surface = AppSurface,
    onSurface = Color.White,
    surfaceVariant = AppSurfaceVariant,
    onSurfaceVariant = AppTextSecondary,
    error = AppRed,
)

/** The app's dark theme with its red accent. */
@Composable
fun TBDSportsTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkColors, content = content)
}
