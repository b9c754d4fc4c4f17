package com.galtemex.tbdsports.ads

import android.content.Context

/**
 * Remembers when the last sponsor ad was completed. That completion unlocks playback for
 * [AD_LOCK_MS]; after that the next ad is due.
 */
object AdLockStore {
    private const val PREFS_NAME = "tbd_sports_ad_lock"

    private const val KEY_AD_COMPLETED_AT_MS = "ad_completed_at_ms"

    /** 3,600,000 ms, one hour. */
    private const val AD_LOCK_MS = 60L * 60 * 1000

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** True when no ad was ever completed, or the last one is at least [AD_LOCK_MS] old. */
    fun needsAd(context: Context, nowMs: Long = System.currentTimeMillis()): Boolean =
        nowMs - prefs(context).getLong(KEY_AD_COMPLETED_AT_MS, 0L) >= AD_LOCK_MS

    fun markAdCompleted(context: Context, nowMs: Long = System.currentTimeMillis()) {
        prefs(context).edit().putLong(KEY_AD_COMPLETED_AT_MS, nowMs).apply()
    }
}
