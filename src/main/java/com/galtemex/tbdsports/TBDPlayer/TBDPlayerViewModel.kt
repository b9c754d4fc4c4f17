/*
 * Resolves a player source into a playable stream and hands it to the playback coordinator,
 * exposing the title, live server options and playback state as StateFlows. Each load cancels the
 * previous job, increments a generation counter, resets the coordinator and UI state, then takes
 * the channel or live-stream path by source type. Each path re-checks its captured generation
 * after suspending repository calls, so a load that has been superseded stops before publishing
 * anything. Player callbacks, manual retry and quality selection are forwarded straight to the
 * coordinator.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtemex.tbdsports.data.iptv.AdultChannelFilter
import com.galtemex.tbdsports.data.iptv.IptvRepository
import com.galtemex.tbdsports.data.livesports.LiveSportsLoadResult
import com.galtemex.tbdsports.data.livesports.LiveSportsRepository
import com.galtemex.tbdsports.data.settings.AppSettingsStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TBDPlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val iptvRepository = IptvRepository.get(application)
    private val liveSportsRepository = LiveSportsRepository(application)
    private val settingsStore = AppSettingsStore(application)
    private val playbackCoordinator = IptvPlaybackCoordinator(viewModelScope)

    private val _uiState = MutableStateFlow(TBDPlayerUiState())
    val uiState: StateFlow<TBDPlayerUiState> = _uiState.asStateFlow()

    val playbackState = playbackCoordinator.state
    val reloadSignal = playbackCoordinator.reloadSignal
    val autoPlay = settingsStore.autoPlay

    private val _liveServerOptions = MutableStateFlow<List<StreamQualityOption>>(emptyList())
    val liveServerOptions: StateFlow<List<StreamQualityOption>> = _liveServerOptions.asStateFlow()

    private var loadJob: Job? = null
    /**
     * Increments on every load; a load path whose captured value no longer matches has been
     * superseded and must not touch state.
     */
    private var loadGeneration = 0

    fun clearPlaybackError() {
        playbackCoordinator.clearFatalError()
    }

    fun load(sourceType: String, sourceId: String) {
        loadJob?.cancel()
        // The generation is captured before launching, so the checks inside loadChannel and
        // loadLiveStream compare against the newest call.
        val generation = ++loadGeneration
        loadJob = viewModelScope.launch {
            playbackCoordinator.reset()
            // Failover starts disabled on every load; only the live path turns it back on, and
            // only when a stream has more than one source.
            playbackCoordinator.configureSourceFailover(enabled = false)
            _liveServerOptions.value = emptyList()
            _uiState.value = TBDPlayerUiState()

            when (sourceType) {
                // A non-numeric id becomes null here and is reported as "Channel Not Found" inside
                // loadChannel.
                TBDPlayerSource.CHANNEL -> loadChannel(sourceId.toLongOrNull(), generation)
                TBDPlayerSource.LIVE -> loadLiveStream(sourceId, generation)
                else -> playbackCoordinator.reportError("Channel Not Found")
            }
        }
    }

    fun onPlaybackIssue() = playbackCoordinator.onPlaybackIssue()

    fun onPlaybackReady() = playbackCoordinator.onPlaybackReady()

    fun retryManually() = playbackCoordinator.manualRetry()

    fun selectQuality(index: Int) = playbackCoordinator.selectQuality(index)

    private suspend fun loadChannel(channelId: Long?, generation: Int) {
        if (channelId == null) {
            playbackCoordinator.reportError("Channel Not Found")
            return
        }

        val channel = iptvRepository.getChannel(channelId)
        // Checked right after the suspending lookup, so a stale load publishes neither an error
        // nor a title.
        if (generation != loadGeneration) return
        if (channel == null) {
            playbackCoordinator.reportError("Channel Not Found")
            return
        }

        // A channel that exists but is flagged as adult is rejected with its own message before it
        // is recorded as recently watched.
        if (AdultChannelFilter.isAdult(channel)) {
            playbackCoordinator.reportError("This channel is not available.")
            return
        }

        _uiState.value = TBDPlayerUiState(title = channel.name, isReady = true)
        iptvRepository.recordRecentlyWatched(channelId)

        val siblings = iptvRepository.getQualitySiblingCandidates(channel)
        // The channel itself comes first in the candidate list, followed by its quality siblings.
        val candidates = listOf(channel) + siblings
        if (generation != loadGeneration) return
        val qualityResult = StreamQualityResolver.fromChannel(channel, candidates)
        playbackCoordinator.setQualityResult(qualityResult, channel.streamUrl)
    }

    private suspend fun loadLiveStream(rawSourceId: String, generation: Int) {
        val (streamId, sourceStartIndex) = parseLiveSourceId(rawSourceId)
        var liveItem = liveSportsRepository.findStreamById(streamId)
        if (liveItem == null) {
            // An unknown id triggers one refresh and a second lookup in the refreshed config; a
            // failed refresh leaves liveItem null, which is reported below.
            val result = liveSportsRepository.refresh()
            if (result is LiveSportsLoadResult.Success) {
                liveItem = result.config.findStreamById(streamId)
            }
        }
        if (generation != loadGeneration) return
        if (liveItem == null) {
            playbackCoordinator.reportError("Channel Not Found")
            return
        }

        _uiState.value = TBDPlayerUiState(title = liveItem.title, isReady = true)
        // Example: a requested index of 5 with 3 sources clamps to 2; with no sources, lastIndex
        // is -1, which is lifted to 0, so the range is 0..0.
        val safeIndex = sourceStartIndex.coerceIn(0, liveItem.sources.lastIndex.coerceAtLeast(0))
        playbackCoordinator.configureSourceFailover(liveItem.sources.size > 1)
        val qualityResult = StreamQualityResolver.fromLiveSources(liveItem.sources, safeIndex)
        _liveServerOptions.value = qualityResult.options

        // Prefers the resolver's selected option, then the source at safeIndex, then the first
        // source; the result is null when there are no sources.
        val initialStreamUrl = qualityResult.options.getOrNull(qualityResult.selectedIndex)?.streamUrl
            ?: liveItem.sources.getOrNull(safeIndex)?.url
            ?: liveItem.sources.firstOrNull()?.url

        playbackCoordinator.setQualityResult(qualityResult, initialStreamUrl)
    }

    // Splits "streamId~sourceIndex"; falls back to index 0 when the suffix is missing or invalid.
    private fun parseLiveSourceId(rawSourceId: String): Pair<String, Int> {
        val separator = rawSourceId.indexOf('~')
        // Example: "abc~2" gives ("abc", 2); "~2" and "abc~" return the whole string with 0;
        // "abc~x" and "abc~-3" give ("abc", 0); only the first '~' splits, so "a~b~1" gives ("a",
        // 0).
        if (separator <= 0 || separator >= rawSourceId.length - 1) {
            return rawSourceId to 0
        }
        val streamId = rawSourceId.substring(0, separator)
        val sourceIndex = rawSourceId.substring(separator + 1).toIntOrNull() ?: 0
        return streamId to sourceIndex.coerceAtLeast(0)
    }
}
