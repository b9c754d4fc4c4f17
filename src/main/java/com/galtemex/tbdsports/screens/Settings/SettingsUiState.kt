/*
 * Immutable snapshot of the settings screen's transient message and its two confirmation-dialog
 * flags.
 */
package com.galtemex.tbdsports.screens.Settings

data class SettingsUiState(
    val message: String? = null,
    val isError: Boolean = false,
    val showClearPlaylistsDialog: Boolean = false,
    val showClearCacheDialog: Boolean = false
)
