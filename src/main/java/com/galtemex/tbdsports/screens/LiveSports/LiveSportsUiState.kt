/*
 * Immutable snapshot of the live-sports screen. The filtered list and both counts are recomputed
 * on every read by checking each stream against scheduleNowMs, not the current clock, so they
 * change only when a new copy carries a newer time.
 */
package com.galtemex.tbdsports.screens.LiveSports

import com.galtemex.tbdsports.data.livesports.LiveSportsFilter
import com.galtemex.tbdsports.data.livesports.LiveStreamItem

data class LiveSportsUiState(
    val notice: String = "",
    val streams: List<LiveStreamItem> = emptyList(),
    val filter: LiveSportsFilter = LiveSportsFilter.ALL,
    val sports1Ready: Boolean = false,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val loadedFromCache: Boolean = false,
    val scheduleNowMs: Long = System.currentTimeMillis(),
) {
    val filteredStreams: List<LiveStreamItem>
        get() = when (filter) {
            LiveSportsFilter.LIVE -> streams.filter { it.isLiveMatch(scheduleNowMs) }
            LiveSportsFilter.UPCOMING -> streams.filter { it.isUpcoming(scheduleNowMs) }
            LiveSportsFilter.ALL -> streams
        }

    /**
     * Both counts cover every stream whatever the filter, so they stay the same when the user
     * switches tabs.
     */
    val liveCount: Int
        get() = streams.count { it.isLiveMatch(scheduleNowMs) }

    val upcomingCount: Int
        get() = streams.count { it.isUpcoming(scheduleNowMs) }
}
