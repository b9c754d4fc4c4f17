/*
 * Models one live stream or match and derives display values from its fields: a kickoff line, a
 * league and sport line, whether to show a match card, and live or upcoming state. MatchSchedule
 * decides live or upcoming state from the manual live flag, the kickoff and end times, and the
 * caller's clock.
 */
package com.galtemex.tbdsports.data.livesports

/**
 * Live stream / match entry with its playable sources and optional schedule details.
 */
data class LiveStreamItem(
    val id: String,
    val title: String,
    val sources: List<LiveStreamSource>,
    val badge: String?,
    val enabled: Boolean,
    val league: String? = null,
    val sport: String? = null,
    val team1: String? = null,
    val team2: String? = null,
    val team1Logo: String? = null,
    val team2Logo: String? = null,
    val score: String? = null,
    val status: String? = null,
    val kickoffTime: String? = null,
    val kickoffDate: String? = null,
    val kickoffAtMs: Long? = null,
    val endsAtMs: Long? = null,
    val isLive: Boolean = false
) {
    val hasMultipleSources: Boolean get() = sources.size > 1

    // Live flag set explicitly, either by isLive or by a "LIVE" badge.
    private val manualLive: Boolean
        get() = isLive || badge.equals("LIVE", ignoreCase = true)

    /**
     * Uses the formatted kickoffAtMs when that is non-null. Otherwise it joins the trimmed,
     * non-blank time and date, for example "20:00 · Sat", and returns null when both are blank.
     */
    val localKickoffLine: String?
        get() = MatchSchedule.formatLocalKickoffLine(kickoffAtMs)
            ?: listOfNotNull(
                kickoffTime?.trim()?.takeIf { it.isNotBlank() },
                kickoffDate?.trim()?.takeIf { it.isNotBlank() }
            ).joinToString(" · ").takeIf { it.isNotEmpty() }

    /**
     * Joins the trimmed, non-blank league and sport with a bullet, and returns null when neither
     * has text.
     */
    val scheduleLine: String?
        get() = listOfNotNull(
            league?.trim()?.takeIf { it.isNotBlank() },
            sport?.trim()?.takeIf { it.isNotBlank() }
        ).joinToString(" • ").takeIf { it.isNotEmpty() }

    val showMatchCard: Boolean
        get() = !team1.isNullOrBlank() && !team2.isNullOrBlank()

    /**
     * Callers can pass one nowMs to several items so that all of them are judged against the same
     * instant.
     */
    fun isLiveMatch(nowMs: Long = System.currentTimeMillis()): Boolean =
        MatchSchedule.isLiveNow(manualLive, kickoffAtMs, endsAtMs, nowMs)

    fun isUpcoming(nowMs: Long = System.currentTimeMillis()): Boolean =
        MatchSchedule.isUpcomingNow(manualLive, kickoffAtMs, endsAtMs, nowMs)

    /**
     * A live match with no sources still reports false, so no channel list is shown for it.
     */
    fun showLiveChannels(nowMs: Long = System.currentTimeMillis()): Boolean =
        isLiveMatch(nowMs) && sources.isNotEmpty()
}
