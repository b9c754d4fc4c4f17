/*
 * Fixed ARGB colours of the dark palette, used directly by screens and mapped into the Material
 * theme.
 */
package com.galtemex.tbdsports.ui.theme

import androidx.compose.ui.graphics.Color

val AppBackground = Color(0xFF0B0B0F)
val AppSurface = Color(0xFF17171D)
val AppSurfaceVariant = Color(0xFF24242C)
val AppRed = Color(0xFFE53935)
val AppRedDark = Color(0xFFB71C1C)
val AppTextSecondary = Color(0xFFB0B0BA)
val AppAddPlaylistGreen = Color(0xFF2EB872)
