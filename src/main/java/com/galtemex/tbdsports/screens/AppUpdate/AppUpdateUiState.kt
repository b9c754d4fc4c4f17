package com.galtemex.tbdsports.screens.AppUpdate

import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate

/**
 * Defaults describe a hidden state with no update, no check in progress and an Idle download.
 */
internal data class AppUpdateUiState(
    val visible: Boolean = false,
    val update: LiveSportsAppUpdate? = null,
    val downloadState: AppUpdateDownloadState = AppUpdateDownloadState.Idle,
    val currentVersionName: String = "",
    val showLaterButton: Boolean = false,
    val isCheckingUpdate: Boolean = false,
    val upToDateVisible: Boolean = false,
    val updateCheckFailedVisible: Boolean = false
)
