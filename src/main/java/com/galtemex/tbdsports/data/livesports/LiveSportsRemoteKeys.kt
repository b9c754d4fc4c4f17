package com.galtemex.tbdsports.data.livesports

/** Remote keys for the live sports settings. */
internal object LiveSportsRemoteKeys {
    const val NOTICE = "live_notice"
    const val STREAMS = "live_streams"
    const val SPORTS_1 = "live_sports_1"

    const val APP_UPDATE = "live_app_update"

    /**
     * Holds all four keys declared here, so none of them is scanned as a match entry.
     */
    val EXCLUDED_FROM_MATCH_SCAN = setOf(STREAMS, NOTICE, SPORTS_1, APP_UPDATE)
}
