/*
 * Drives the app-update dialog: it asks a repository for a newer build at launch and on manual
 * request, decides whether to show it, then downloads the APK with progress and hands it to the
 * installer. All UI state lives in one MutableStateFlow of AppUpdateUiState, which present()
 * replaces wholesale and the other actions copy field by field. AppUiCoordinator flows can push an
 * update to show or request a manual check. At most one download job is tracked, so presenting,
 * dismissing or hiding cancels it, and download callbacks drop their results once the dialog is no
 * longer visible.
 */
package com.galtemex.tbdsports.screens.AppUpdate

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate
import com.galtemex.tbdsports.data.settings.AppUpdateRepository
import com.galtemex.tbdsports.ui.AppUiCoordinator
import com.galtemex.tbdsports.update.ApkDownloadManager
import com.galtemex.tbdsports.update.ApkInstallHelper
import com.galtemex.tbdsports.util.AppVersion

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppUpdateRepository(application)
    private val downloader = ApkDownloadManager(application)
    private val currentVersionCode = AppVersion.code(application)

    private val _uiState =
        MutableStateFlow(
            AppUpdateUiState(
                versionName = AppVersion.name(application)
            )
        )
    val uiState: StateFlow<AppUpdateUiState> = _uiState.asStateFlow()

    /**
     * Current download coroutine; it is reset to null on completion only while it is still the
     * same job.
     */
    private var downloadJob: Job? = null
    private var downloadedApk: File? = null

    init {
        // Each source runs in its own coroutine, so a long-running collect cannot hold up the
        // launch check or the other collector.
        viewModelScope.launch {
            checkForUpdateOnLaunch()
        }
        viewModelScope.launch {
            AppUiCoordinator.presentAppUpdate.collect { update ->
                present(update)
            }
        }
        viewModelScope.launch {
            AppUiCoordinator.manualAppUpdateCheck.collect {
                checkForUpdateManual()
            }
        }
    }

    /**
     * Silent check: it returns without touching state when refresh yields null, the build is not
     * newer, or the repository declines auto-presentation.
     */
    private suspend fun checkForUpdateOnLaunch() {
        val update = repository.refresh() ?: return
        if (!update.isNewerThan(currentVersionCode)) return
        if (!repository.shouldAutoPresent(update)) return
        present(update)
    }

    /**
     * Flags are cleared before the request so a stale up-to-date or failure message from an
     * earlier check never shows beside the spinner.
     */
    private suspend fun checkForUpdateManual() {
        _uiState.update {
            it.copy(
                isChecking = true,
                upToDate = false,
                updateCheckFailed = false
            )
        }
        repository.refreshStrict()
            .onSuccess { update ->
                if (update == null || !update.isNewerThan(currentVersionCode)) {
                    _uiState.update {
                        it.copy(
                            isChecking = false,
                            upToDate = true,
                            versionName = AppVersion.name(getApplication())
                        )
                    }
                } else {
                    _uiState.update { it.copy(isChecking = false) }
                    present(update)
                }
            }
            .onFailure {
                _uiState.update {
                    it.copy(
                        isChecking = false,
                        updateCheckFailed = true
                    )
                }
            }
    }

    fun dismissUpToDate() {
        _uiState.update { it.copy(upToDate = false) }
    }

    fun dismissUpdateCheckFailed() {
        _uiState.update { it.copy(updateCheckFailed = false) }
    }

    /**
     * A fresh AppUpdateUiState is built here, so every field not passed takes its constructor
     * default instead of carrying over from the previous state.
     */
    private fun present(update: LiveSportsAppUpdate) {
        cancelDownload()
        repository.recordFirstSeen(update.versionCode)
        // A forced update never gets a Later button, whatever the repository allows.
        val showLaterButton = !update.forceUpdate && repository.canShowLaterButton(update.versionCode)
        _uiState.update {
            AppUpdateUiState(
                visible = true,
                update = update,
                downloadState = AppUpdateDownloadState.Idle,
                versionName = AppVersion.name(getApplication()),
                showLaterButton = showLaterButton
            )
        }
    }

    /**
     * This does nothing when no update is shown or Later is hidden, so a forced update cannot be
     * dismissed through it.
     */
    fun dismiss() {
        val update = _uiState.value.update ?: return
        if (!_uiState.value.showLaterButton) return
        repository.markLaterDismissed(update.versionCode)
        cancelDownload()
        hide()
    }

    fun resetDownloadState() {
        _uiState.update { it.copy(downloadState = AppUpdateDownloadState.Idle) }
    }

    fun openWebDownload() {
        val update = _uiState.value.update ?: return
        // A null or blank webUrl falls back to apkUrl, e.g. "  " trims to empty and the APK link
        // is opened instead.
        val url = update.webUrl?.trim().orEmpty().ifBlank { update.apkUrl }
        // If no activity can start, the failure is swallowed and nothing is shown; NEW_TASK is
        // needed because the start comes from the application context.
        runCatching {
            getApplication<Application>().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    fun updateNow(activity: Activity) {
        val update = _uiState.value.update ?: return
        // Repeat taps during a download are ignored rather than restarting it.
        if (_uiState.value.downloadState is AppUpdateDownloadState.Downloading) return

        downloadJob?.cancel()
        downloadJob =
            viewModelScope.launch {
                _uiState.update { it.copy(downloadState = AppUpdateDownloadState.Downloading(0)) }
                val result =
                    downloader.download(
                        apkUrl = update.apkUrl,
                        versionCode = update.versionCode
                    ) { percent ->
                        _uiState.update {
                            // Progress that arrives after the dialog is hidden is dropped, so a
                            // hidden dialog does not get a Downloading state back.
                            if (!it.visible) return@update it
                            it.copy(downloadState = AppUpdateDownloadState.Downloading(percent))
                        }
                    }

                // If the dialog was hidden while the download ran, the result is ignored.
                if (!_uiState.value.visible) return@launch

                result.fold(
                    onSuccess = { apk ->
                        if (!_uiState.value.visible) return@fold
                        downloadedApk = apk
                        _uiState.update { it.copy(downloadState = AppUpdateDownloadState.Installing) }
                        if (ApkInstallHelper.ensureInstallPermission(activity)) {
                            // Without install permission, the Failed message asks the user to
                            // allow it and tap Update again.
                            ApkInstallHelper.install(activity, apk)
                        } else {
                            _uiState.update {
                                it.copy(
                                    downloadState =
                                        AppUpdateDownloadState.Failed(
                                            "Allow install from this app, then tap Update again."
                                        )
                                )
                            }
                        }
                    },
                    onFailure = { error ->
                        if (!_uiState.value.visible) return@fold
                        _uiState.update {
                            it.copy(
                                downloadState =
                                    AppUpdateDownloadState.Failed(
                                        error.message ?: "Download failed"
                                    )
                            )
                        }
                    }
                )
            }.also { job ->
                job.invokeOnCompletion {
                    // The identity check stops an older job that finishes late from clearing the
                    // reference to a newer download.
                    if (downloadJob === job) downloadJob = null
                }
            }
    }

    private fun cancelDownload() {
        downloadJob?.cancel()
        downloadJob = null
    }

    /**
     * The update object is kept in state; only visibility and download progress are reset.
     */
    private fun hide() {
        cancelDownload()
        _uiState.update {
            it.copy(
                visible = false,
                downloadState = AppUpdateDownloadState.Idle
            )
        }
    }
}
