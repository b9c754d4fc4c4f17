/*
 * Names the three actions a home hero slide can carry.
 */
package com.galtemex.tbdsports.screens.Home

internal enum class HomeHeroAction {
    LiveSports,
    AddPlaylist,
    Search,
}
