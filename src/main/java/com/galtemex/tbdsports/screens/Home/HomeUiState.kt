/*
 * Home screen state: the known app update, if any, and whether its banner is held back.
 */
package com.galtemex.tbdsports.screens.Home

import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate

data class HomeUiState(
    val appUpdate: LiveSportsAppUpdate? = null,
    val hideBannerUntilRefresh: Boolean = false,
)
