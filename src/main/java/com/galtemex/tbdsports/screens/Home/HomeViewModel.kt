/*
 * Keeps the home screen's app-update state in a StateFlow that the UI observes, and starts loading
 * it from AppUpdateRepository as soon as the view model is created. shouldShowAppUpdate judges a
 * given state rather than reading the flow, so callers pass the value they rendered.
 * dismissAppUpdate stores the dismissal in the repository and hides the banner locally until the
 * next refresh returns an update. openAppUpdateScreen hands the current update to
 * AppUiCoordinator.
 */
package com.galtemex.tbdsports.screens.Home

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate
import com.galtemex.tbdsports.data.settings.AppUpdateRepository
import com.galtemex.tbdsports.ui.AppUiCoordinator
import com.galtemex.tbdsports.util.AppVersion

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val appUpdateRepository = AppUpdateRepository(application)
    /**
     * The installed version code is read once, at creation, and every update is compared against
     * it.
     */
    private val appVersionCode = AppVersion.code(application)

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * This block runs after _uiState is initialised, because Kotlin runs property initialisers and
     * init blocks in declaration order.
     */
    init {
        loadAppUpdate()
    }

    /**
     * Shows the cached update first, without waiting for refresh, then replaces it with the fresh
     * one, which also ends a dismissal made here. A null from either step keeps the previous value.
     */
    fun loadAppUpdate() {
        viewModelScope.launch {
            val cached: LiveSportsAppUpdate? = appUpdateRepository.loadCached()
            if (cached != null) {
                _uiState.update {
                    it.copy(appUpdate = cached)
                }
            }
            val fresh = appUpdateRepository.refresh()
            if (fresh != null) {
                _uiState.update {
                    it.copy(appUpdate = fresh, hideBannerUntilRefresh = false)
                }
            }
        }
    }

    fun shouldShowAppUpdate(state: HomeUiState): Boolean {
        val update = state.appUpdate ?: return false
        if (state.hideBannerUntilRefresh) return false
        // Both checks must pass: the update must be newer than the installed build, and the
        // repository must allow the home banner for it.
        return update.isNewerThan(appVersionCode) &&
            appUpdateRepository.shouldShowHomeBanner(update)
    }

    fun dismissAppUpdate() {
        // With no known update there is no version to record, so nothing changes.
        val version = _uiState.value.appUpdate?.versionCode ?: return
        appUpdateRepository.markLaterDismissed(version)
        _uiState.update { it.copy(hideBannerUntilRefresh = true) }
    }

    fun openAppUpdateScreen() {
        val update = _uiState.value.appUpdate ?: return
        AppUiCoordinator.presentAppUpdate(update)
    }
}
