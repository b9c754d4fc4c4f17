/*
 * Holds the text, live-dot flag, action and Compose colours for one home hero slide, as an
 * immutable value compared by content.
 */
package com.galtemex.tbdsports.screens.Home

import androidx.compose.ui.graphics.Color

internal data class HomeHeroSlide(
    val badge: String,
    val showLiveDot: Boolean,
    val title: String,
    val subtitle: String,
    val ctaLabel: String,
    val action: HomeHeroAction,
    val gradientTop: Color,
    val gradientBottom: Color,
    val accentColor: Color,
    val glowColor: Color,
)
