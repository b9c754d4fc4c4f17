/*
 * Records in shared preferences which stream and kickoff pairs were already notified, under keys
 * like "abc_5000". markNotified returns true only on the first call for a pair, so callers show
 * each notification once.
 */
package com.galtemex.tbdsports.notifications

import android.content.Context

object LiveMatchNotificationTracker {
    private const val PREFS_NAME = "live_match_notification_tracker"

    fun markNotified(
        context: Context,
        streamId: String,
        kickoffAtMs: Long,
    ): Boolean {
        val prefs =
            context.applicationContext.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE,
            )
        val key = notificationKey(streamId, kickoffAtMs)
        if (prefs.getBoolean(key, false)) return false
        prefs.edit().putBoolean(key, true).apply()
        return true
    }

    private fun notificationKey(
        streamId: String,
        kickoffAtMs: Long,
    ): String = "${streamId}_$kickoffAtMs"
}
