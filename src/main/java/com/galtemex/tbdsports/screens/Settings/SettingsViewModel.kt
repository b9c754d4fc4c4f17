/*
 * Backs the settings screen by turning each user action into either a change of one shared
 * SettingsUiState flow or the start of an outside activity. Every state change copies the current
 * value, so fields the action does not concern survive. Deleting playlists and clearing the image
 * cache take two steps: the request method only raises a dialog flag, and the confirming method
 * does the work in viewModelScope, then lowers that flag while posting its result message.
 * Failures to start an activity are caught and reported through showError.
 */
package com.galtemex.tbdsports.screens.Settings

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import com.galtemex.tbdsports.data.iptv.IptvRepository
import com.galtemex.tbdsports.data.settings.AppSettingsStore
import com.galtemex.tbdsports.ui.AppUiCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStore = AppSettingsStore(application)
    private val iptvRepository = IptvRepository.get(application)
    val autoPlay = settingsStore.autoPlay
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()
    /**
     * Falls back to "1.0.0" both when versionName is null and when getPackageInfo throws; it is
     * computed once, at construction.
     */
    val appVersion: String = runCatching {
        application.packageManager
            .getPackageInfo(application.packageName, 0)
            .versionName ?: "1.0.0"
    }.getOrDefault("1.0.0")

    /**
     * Only message and isError change, so an open dialog stays open.
     */
    private fun showError(message: String) {
        _uiState.value = _uiState.value.copy(message = message, isError = true)
    }

    fun checkForAppUpdate() {
        AppUiCoordinator.requestManualAppUpdateCheck()
    }

    fun clearAllPlaylists() {
        viewModelScope.launch {
            runCatching { iptvRepository.clearAllPlaylists() }
                .onSuccess {
                    // Both branches lower the dialog flag, so the confirmation closes whatever the
                    // outcome.
                    _uiState.value = _uiState.value.copy(
                        message = "All playlists deleted",
                        isError = false,
                        showClearPlaylistsDialog = false
                    )
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        message = "Could not delete playlists",
                        isError = true,
                        showClearPlaylistsDialog = false
                    )
                }
        }
    }

    fun clearImageCache() {
        viewModelScope.launch {
            // Clearing the disk cache touches files, so it runs on IO; the state update after
            // withContext runs back on the launching dispatcher.
            withContext(Dispatchers.IO) {
                val imageLoader = Coil.imageLoader(getApplication())
                // A loader without a memory or disk cache skips that step, and the success message
                // is still posted.
                imageLoader.memoryCache?.clear()
                imageLoader.diskCache?.clear()
            }
            _uiState.value = _uiState.value.copy(
                message = "Logo cache cleared",
                isError = false,
                showClearCacheDialog = false
            )
        }
    }

    /**
     * StateFlow drops a value equal to the current one, so resetting to null lets a later
     * identical message emit again.
     */
    fun clearMessage() {
        _uiState.value = _uiState.value.copy(message = null)
    }

    fun dismissDialogs() {
        _uiState.value = _uiState.value.copy(
            showClearPlaylistsDialog = false,
            showClearCacheDialog = false
        )
    }

    fun openSupportEmail() {
        runCatching {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:support@mail.example")
                putExtra(Intent.EXTRA_SUBJECT, "TBDSports Support")
                // The activity is started from the Application context, not an Activity, so
                // Android requires a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            getApplication<Application>().startActivity(intent)
        }.onFailure {
            // Reached when no app handles the mailto intent and startActivity throws.
            showError("No email app found")
        }
    }

    fun openUrl(url: String) {
        runCatching {
            // The url is not checked first; any failure to parse, resolve or start ends in the
            // same error message.
            getApplication<Application>().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }.onFailure {
            showError("Unable to open link")
        }
    }

    fun requestClearCache() {
        // Only raises the flag; clearImageCache does the work after confirmation.
        _uiState.value = _uiState.value.copy(showClearCacheDialog = true)
    }

    fun requestClearPlaylists() {
        // Only raises the flag; clearAllPlaylists does the work after confirmation.
        _uiState.value = _uiState.value.copy(showClearPlaylistsDialog = true)
    }

    fun shareApp() {
        runCatching {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out TBDSports! https://play.google.com/store/apps/details?id=com.galtemex.tbdsports"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The chooser is the intent actually started, so it needs its own new-task flag.
            getApplication<Application>().startActivity(
                Intent.createChooser(shareIntent, "Share TBDSports").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }.onFailure {
            showError("Unable to share app")
        }
    }

    fun showMessage(message: String, isError: Boolean = false) {
        // Unlike showError, isError defaults to false.
        _uiState.value = _uiState.value.copy(message = message, isError = isError)
    }

    fun toggleAutoPlay(enabled: Boolean) {
        // The store is written first and the autoPlay flow is not set here; the message follows
        // the argument, so false gives "Auto-play disabled".
        settingsStore.setAutoPlay(enabled)
        _uiState.value = _uiState.value.copy(
            message = if (enabled) "Auto-play enabled" else "Auto-play disabled",
            isError = false
        )
    }
}
