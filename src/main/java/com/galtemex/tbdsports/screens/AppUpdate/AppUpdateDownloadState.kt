/*
 * Closed set of download states: idle, downloading with progress, installing, or failed carrying a
 * message.
 */
package com.galtemex.tbdsports.screens.AppUpdate

sealed interface AppUpdateDownloadState {
    data object Idle : AppUpdateDownloadState
    data class Downloading(val progress: Int) : AppUpdateDownloadState
    data object Installing : AppUpdateDownloadState
    data class Failed(val message: String) : AppUpdateDownloadState
}
