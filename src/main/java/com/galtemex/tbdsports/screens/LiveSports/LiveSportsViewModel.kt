/*
 * Drives the live-sports screen: it loads cached and then fresh config from the repository, merges
 * each result into one StateFlow of LiveSportsUiState, and passes the streams to the notification
 * coordinator. loadStreams and refresh share refreshJob and refreshGeneration. Each call cancels
 * the previous job and takes a new generation, and the launched job checks that generation before
 * applying results, so a superseded request cannot overwrite a newer one. A separate ticker
 * advances scheduleNowMs every 15 seconds, which reclassifies streams as live or upcoming and
 * re-runs notifications.
 */
package com.galtemex.tbdsports.screens.LiveSports

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtemex.tbdsports.data.livesports.LiveSportsConfig
import com.galtemex.tbdsports.data.livesports.LiveSportsFilter
import com.galtemex.tbdsports.data.livesports.LiveSportsLoadResult
import com.galtemex.tbdsports.data.livesports.LiveSportsRepository
import com.galtemex.tbdsports.notifications.LiveMatchNotificationCoordinator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LiveSportsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = LiveSportsRepository(application)
    private val _uiState = MutableStateFlow(LiveSportsUiState())
    val uiState: StateFlow<LiveSportsUiState> = _uiState.asStateFlow()

    private var refreshJob: Job? = null
    private var scheduleTickerJob: Job? = null

    // Bumped on every load/refresh so that results of superseded requests are ignored.
    private var refreshGeneration = 0

    init {
        loadStreams()
        // The ticker waits a full interval before its first tick, so the initial load sets
        // scheduleNowMs first.
        startScheduleTicker()
    }

    override fun onCleared() {
        scheduleTickerJob?.cancel()
        super.onCleared()
    }

    fun loadStreams() {
        refreshJob?.cancel()
        val generation = ++refreshGeneration
        refreshJob = viewModelScope.launch {
            // isLoading is set again on every reload, and any previous error is cleared before the
            // cache is read.
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val cached = repository.loadCached()
            // The generation is re-checked after each repository call, so a newer request started
            // in the meantime wins. Cached data is shown with fromCache = true while the network
            // refresh runs.
            if (cached != null && generation == refreshGeneration) {
                applyConfig(cached, fromCache = true)
            }
            if (generation == refreshGeneration) {
                // isRefresh stays false here, so a failed refresh shows its error only when
                // neither the cache nor an earlier load has filled the screen.
                applyRefreshResult(repository.refresh())
            }
        }
    }

    /**
     * A silent refresh never turns isRefreshing on and passes isRefresh = false, so its errors
     * surface only when nothing is loaded yet. Any result turns isRefreshing off, since the latest
     * request also ends a user refresh that it cancelled.
     */
    fun refresh(silent: Boolean = false) {
        refreshJob?.cancel()
        val generation = ++refreshGeneration
        refreshJob = viewModelScope.launch {
            if (!silent) {
                _uiState.update { it.copy(isRefreshing = true, errorMessage = null) }
            }
            // This check runs after the optional isRefreshing update, so a cancelled silent
            // request never reaches the repository.
            if (generation != refreshGeneration) return@launch
            applyRefreshResult(repository.refresh(), isRefresh = !silent)
        }
    }

    fun setFilter(filter: LiveSportsFilter) {
        _uiState.update { it.copy(filter = filter) }
    }

    private fun applyConfig(config: LiveSportsConfig, fromCache: Boolean) {
        _uiState.update {
            it.copy(
                notice = config.notice,
                streams = config.streams,
                sports1Ready = config.sports1 != null,
                loadedFromCache = fromCache,
                scheduleNowMs = System.currentTimeMillis(),
            )
        }
        // This runs for cached and fresh configs alike, so one loadStreams call can notify twice.
        LiveMatchNotificationCoordinator.notifyScheduledLiveMatches(
            context = getApplication(),
            streams = config.streams,
        )
    }

    private fun startScheduleTicker() {
        scheduleTickerJob?.cancel()
        scheduleTickerJob = viewModelScope.launch {
            while (isActive) {
                delay(SCHEDULE_TICK_MS)
                val nowMs = System.currentTimeMillis()
                _uiState.update { it.copy(scheduleNowMs = nowMs) }
                // The streams are read after the time update, so notifications use the latest
                // applied config.
                val streams = _uiState.value.streams
                if (streams.isNotEmpty()) {
                    LiveMatchNotificationCoordinator.notifyScheduledLiveMatches(
                        context = getApplication(),
                        streams = streams,
                        nowMs = nowMs,
                    )
                }
            }
        }
    }

    private fun applyRefreshResult(
        result: LiveSportsLoadResult,
        isRefresh: Boolean = false,
    ) {
        when (result) {
            is LiveSportsLoadResult.Success -> {
                // applyConfig and the flag update are separate updates, so collectors can briefly
                // see the new streams while isLoading is still true.
                applyConfig(result.config, fromCache = result.fromCache)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = null,
                    )
                }
            }

            is LiveSportsLoadResult.Error -> {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = if (isRefresh || it.streams.isEmpty() && !it.sports1Ready) {
                            result.message
                        } else {
                            null
                        },
                    )
                }
            }
        }
    }

    companion object {
        /**
         * 15_000 ms is 15 seconds between schedule ticks.
         */
        private const val SCHEDULE_TICK_MS = 15_000L
    }
}
