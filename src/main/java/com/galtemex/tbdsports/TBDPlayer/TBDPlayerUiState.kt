/*
 * Player title and ready flag, starting as a loading placeholder.
 */
package com.galtemex.tbdsports.TBDPlayer

data class TBDPlayerUiState(
    val title: String = "Loading...",
    val isReady: Boolean = false
)
