/*
 * Builds the app's navigation route strings. Fixed screens are constants. Player routes fill the
 * two slots of TBD_PLAYER with either "channel" and a numeric id or "live" and an encoded stream
 * id.
 */
package com.galtemex.tbdsports.navigation

import android.net.Uri

object AppRoutes {
    const val HOME = "home"
    const val SETTINGS = "settings"
    const val COPYRIGHT = "copyright"
    const val ADD_PLAYLIST = "add_playlist"
    const val GLOBAL_SEARCH = "global_search"
    const val LIVE_SPORTS = "live_sports"
    const val TBD_PLAYER = "tbd_player/{sourceType}/{sourceId}"

    fun tbdPlayerChannel(channelId: Long): String = "tbd_player/channel/$channelId"

    /** Appends `~<sourceIndex>` to [streamId] when [sourceIndex] is above zero. */
    fun tbdPlayerLive(
        streamId: String,
        sourceIndex: Int = 0,
    ): String {
        // For example, stream "abc" with index 2 becomes "abc~2", while index 0 or below keeps
        // "abc". Uri.encode then escapes characters such as "/" so they cannot split the route.
        val encoded =
            if (sourceIndex > 0) {
                "$streamId~$sourceIndex"
            } else {
                streamId
            }
        return "tbd_player/live/${Uri.encode(encoded)}"
    }

    fun iptvPlayer(channelId: Long): String = tbdPlayerChannel(channelId)

    fun livePlayer(streamId: String): String = tbdPlayerLive(streamId)
}
