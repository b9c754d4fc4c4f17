/*
 * Holds the update overlay's display state: the offered update, its download state, version name
 * and flags for the update check.
 */
package com.galtemex.tbdsports.screens.AppUpdate

import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate

/**
 * Defaults describe a hidden overlay with no update, an idle download and every flag false.
 */
data class AppUpdateUiState(
    val visible: Boolean = false,
    val update: LiveSportsAppUpdate? = null,
    val downloadState: AppUpdateDownloadState = AppUpdateDownloadState.Idle,
    val versionName: String = "",
    val showLaterButton: Boolean = false,
    val isChecking: Boolean = false,
    val upToDate: Boolean = false,
    val updateCheckFailed: Boolean = false
)
