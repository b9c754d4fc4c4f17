package com.galtemex.tbdsports.TBDPlayer

import android.content.Context
import android.content.Intent

object PlayerActivityIntent {
    const val EXTRA_SOURCE_TYPE = "source_type"
    const val EXTRA_SOURCE_ID = "source_id"

    /**
     * Turns `tbd_player/channel/<id>` or `tbd_player/live/<encoded id>` into an Intent for the
     * player activity; any other route gives null. The id stays encoded as in the route.
     */
    fun fromRoute(context: Context, route: String): Intent? {
        val parts = route.split('/')
        if (parts.size != 3 || parts[0] != "tbd_player") return null
        val sourceType = parts[1]
        if (sourceType != TBDPlayerSource.CHANNEL && sourceType != TBDPlayerSource.LIVE) return null
        val sourceId = parts[2].takeIf { it.isNotBlank() } ?: return null
        return Intent(context, TBDPlayerActivity::class.java)
            .putExtra(EXTRA_SOURCE_TYPE, sourceType)
            .putExtra(EXTRA_SOURCE_ID, sourceId)
    }
}
