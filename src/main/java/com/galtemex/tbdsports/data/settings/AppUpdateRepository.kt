/*
 * Decides whether and how to show an app-update prompt, using a JSON value from Firebase Remote
 * Config and local snooze state. The two refresh methods fetch and activate the config, then parse
 * it. They store the raw string in private preferences only when it parses, and return the stored
 * copy otherwise. The same preferences hold a per-version snooze deadline and a per-version
 * first-seen time. recordFirstSeen resets the snooze and starts the window that gates the "Later"
 * button.
 */
package com.galtemex.tbdsports.data.settings

import android.content.Context
import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Loads app-update banner settings from Firebase Remote Config, caching the last valid value in preferences.
 */
class AppUpdateRepository(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val remoteConfig = Firebase.remoteConfig
    /**
     * Set once defaults are applied, so later refreshes on this instance skip setDefaultsAsync.
     */
    private var configured = false

    suspend fun refresh(): LiveSportsAppUpdate? = withContext(Dispatchers.IO) {
        ensureRemoteConfigReady()
        // The cache is read before the network call so any exception in fetch, activate or parse
        // can return it. ensureRemoteConfigReady sits outside runCatching, so its exceptions reach
        // the caller.
        val cached = loadCached()
        runCatching {
            // A zero expiry asks for fresh values instead of a cached fetch.
            remoteConfig.fetch(0).await()
            remoteConfig.activate().await()
            val raw = remoteConfig.getString(KEY_APP_UPDATE)
            LiveSportsAppUpdate.parse(raw)?.also {
                prefs.edit().putString(KEY_APP_UPDATE, raw).apply()
            } ?: cached
        }.getOrElse { cached }
    }

    /** Like [refresh], but any failure is reported as a failed [Result] instead of falling back to the cache. */
    suspend fun refreshStrict(): Result<LiveSportsAppUpdate?> = withContext(Dispatchers.IO) {
        // Unlike refresh, the cache is read only when parsing yields null. Any thrown exception
        // becomes a failed Result.
        runCatching {
            ensureRemoteConfigReady()
            remoteConfig.fetch(0).await()
            remoteConfig.activate().await()
            val raw = remoteConfig.getString(KEY_APP_UPDATE)
            LiveSportsAppUpdate.parse(raw)?.also {
                prefs.edit().putString(KEY_APP_UPDATE, raw).apply()
            } ?: loadCached()
        }
    }

    /** Forced updates always auto-present; optional updates use snooze rules. */
    fun shouldAutoPresent(
        update: LiveSportsAppUpdate,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean {
        if (update.forceUpdate) return true
        return !isSnoozed(update.versionCode, nowMs)
    }

    /** Forced updates always show a home banner; optional updates respect snooze. */
    fun shouldShowHomeBanner(
        update: LiveSportsAppUpdate,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean {
        if (update.forceUpdate) return true
        return !isSnoozed(update.versionCode, nowMs)
    }

    fun loadCached(): LiveSportsAppUpdate? {
        val raw = prefs.getString(KEY_APP_UPDATE, null) ?: return null
        return LiveSportsAppUpdate.parse(raw)
    }

    fun isSnoozed(versionCode: Int, nowMs: Long = System.currentTimeMillis()): Boolean {
        val snoozedVersion = prefs.getInt(KEY_SNOOZE_VERSION, -1)
        // A snooze applies only to the exact version stored, so a different version code is never
        // snoozed.
        if (snoozedVersion != versionCode) return false
        // Dismissed at nowMs 0 gives a deadline of 86,400,000; a check at 86,399,999 is snoozed,
        // one at 86,400,000 is not.
        return nowMs < prefs.getLong(KEY_SNOOZE_UNTIL_MS, 0L)
    }

    fun markLaterDismissed(versionCode: Int, nowMs: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putInt(KEY_SNOOZE_VERSION, versionCode)
            .putLong(KEY_SNOOZE_UNTIL_MS, nowMs + SNOOZE_MS)
            .apply()
    }

    /**
     * "Later" is available for [LATER_GRACE_MS] after [recordFirstSeen] stored this version;
     * always available when no first-seen time is stored for it.
     */
    fun canShowLaterButton(versionCode: Int, nowMs: Long = System.currentTimeMillis()): Boolean {
        // This also returns true when the stored first-seen entry belongs to another version.
        val firstSeen = firstSeenAtMs(versionCode) ?: return true
        // Seen at 0, the button shows until nowMs reaches 259,200,000.
        return nowMs - firstSeen < LATER_GRACE_MS
    }

    fun recordFirstSeen(versionCode: Int, nowMs: Long = System.currentTimeMillis()) {
        val storedVersion = prefs.getInt(KEY_FIRST_SEEN_VERSION, -1)
        // Repeat calls for the same version keep the original timestamp, so the grace window
        // counts from the first sighting.
        if (storedVersion == versionCode) return
        prefs.edit()
            .putInt(KEY_FIRST_SEEN_VERSION, versionCode)
            .putLong(KEY_FIRST_SEEN_AT_MS, nowMs)
            .remove(KEY_SNOOZE_VERSION)
            .remove(KEY_SNOOZE_UNTIL_MS)
            .apply()
    }

    private fun firstSeenAtMs(versionCode: Int): Long? {
        if (prefs.getInt(KEY_FIRST_SEEN_VERSION, -1) != versionCode) return null
        val at = prefs.getLong(KEY_FIRST_SEEN_AT_MS, 0L)
        // A stored 0 counts as no record.
        return at.takeIf { it > 0L }
    }

    private suspend fun ensureRemoteConfigReady() {
        // Settings are reapplied on every call; defaults are applied only on the first call per
        // instance.
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                minimumFetchIntervalInSeconds = 0
            },
        ).await()
        if (!configured) {
            remoteConfig.setDefaultsAsync(mapOf(KEY_APP_UPDATE to "{}")).await()
            configured = true
        }
    }

    companion object {
        private const val PREFS_NAME = "app_update_cache"
        private const val KEY_APP_UPDATE = "live_app_update"
        private const val KEY_SNOOZE_VERSION = "update_snooze_version"
        private const val KEY_SNOOZE_UNTIL_MS = "update_snooze_until_ms"
        private const val KEY_FIRST_SEEN_VERSION = "update_first_seen_version"
        private const val KEY_FIRST_SEEN_AT_MS = "update_first_seen_at_ms"
        /**
         * One day in milliseconds: 86,400,000.
         */
        private const val SNOOZE_MS = 24L * 60 * 60 * 1000
        /**
         * Three days in milliseconds: 259,200,000.
         */
        private const val LATER_GRACE_MS = 3L * 24 * 60 * 60 * 1000
    }
}
