/*
 * Loads the live sports configuration from Firebase Remote Config and falls back to a copy cached
 * by LiveSportsLocalStore. refresh sets up Remote Config, fetches and activates values, and parses
 * them into a LiveSportsConfig. It then either saves that config or keeps the cached one.
 * Whichever config wins goes to LiveMatchNotificationCoordinator before being returned, while
 * loadCached and findStreamById read only the cache.
 */
package com.galtemex.tbdsports.data.livesports

import android.content.Context
import com.galtemex.tbdsports.notifications.LiveMatchNotificationCoordinator
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class LiveSportsRepository(context: Context) {
    private val appContext = context.applicationContext
    private val store = LiveSportsLocalStore(appContext)
    private val remoteConfig = Firebase.remoteConfig

    /**
     * Volatile so that a flag written on an IO thread is seen by later refresh calls on other
     * threads.
     */
    @Volatile
    private var remoteConfigConfigured = false

    private suspend fun ensureRemoteConfigReady() {
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                // A zero interval, together with fetch(0) below, keeps fetches from being
                // throttled, so each refresh asks the server again.
                minimumFetchIntervalInSeconds = 0
            },
        ).await()
        // Settings are applied on every call, but defaults are set only once per repository
        // instance.
        if (!remoteConfigConfigured) {
            remoteConfig.setDefaultsAsync(
                mapOf(
                    LiveSportsRemoteKeys.STREAMS to "[]",
                    LiveSportsRemoteKeys.SPORTS_1 to "{}",
                    LiveSportsRemoteKeys.NOTICE to "",
                ),
            ).await()
            remoteConfigConfigured = true
        }
    }

    private fun readConfigFromRemote(): LiveSportsConfig {
        val notice = remoteConfig.getString(LiveSportsRemoteKeys.NOTICE).trim()
        val streamsJson = remoteConfig.getString(LiveSportsRemoteKeys.STREAMS)
        val streams = LiveStreamsRemoteLoader.load(
            primaryJson = streamsJson,
            allParameters = remoteConfig.all.mapValues { it.value.asString() },
        )
        // The sports-1 stream comes from its own key and always gets the fixed SPORTS_1_ID, with
        // "Live 1" passed as its default title.
        val sports1 = LiveSportsLocalStore.parseSingleStream(
            remoteConfig.getString(LiveSportsRemoteKeys.SPORTS_1),
            id = LiveSportsStreamIds.SPORTS_1_ID,
            defaultTitle = "Live 1",
        )
        return LiveSportsConfig(
            notice = notice,
            streams = streams,
            sports1 = sports1,
        )
    }

    fun loadCached(): LiveSportsConfig? = store.load()

    fun findStreamById(streamId: String): LiveStreamItem? =
        loadCached()?.findStreamById(streamId)

    suspend fun refresh(): LiveSportsLoadResult = withContext(Dispatchers.IO) {
        ensureRemoteConfigReady()
        val cached = store.load()
        // A failure in fetch, activate, parsing or saving is handled in getOrElse below, not
        // thrown to the caller.
        runCatching {
            remoteConfig.fetch(0).await()
            remoteConfig.activate().await()
            val streamsJson = remoteConfig.getString(LiveSportsRemoteKeys.STREAMS).trim()
            val parsed = readConfigFromRemote()
            // For example, if the remote streams value is "{}", nothing parses and a cache exists,
            // persistence is refused, so the cached config is returned with fromCache true.
            val usedFallback = !shouldPersistRemoteConfig(
                config = parsed,
                streamsJson = streamsJson,
                cached = cached,
            )
            val config = if (usedFallback && cached != null) {
                cached
            } else {
                parsed.also(store::save)
            }
            LiveMatchNotificationCoordinator.onStreamsLoaded(appContext, config.streams)
            LiveSportsLoadResult.Success(
                config = config,
                fromCache = usedFallback && cached != null,
            )
        }.getOrElse {
            // The cached streams still reach the notification coordinator, so failures behave like
            // a cache hit.
            if (cached != null) {
                LiveMatchNotificationCoordinator.onStreamsLoaded(appContext, cached.streams)
                LiveSportsLoadResult.Success(
                    config = cached,
                    fromCache = true,
                )
            } else {
                LiveSportsLoadResult.Error("Unable to load live sports")
            }
        }
    }

    // An empty remote result only replaces the cache when the payload is an explicit empty list
    // or a legacy match payload; blank or "{}" payloads keep the cached config.
    private fun shouldPersistRemoteConfig(
        config: LiveSportsConfig,
        streamsJson: String,
        cached: LiveSportsConfig?,
    ): Boolean {
        // With no cache to protect, any parsed result is saved, even an empty one.
        if (cached == null) return true
        if (config.sports1 != null || config.streams.isNotEmpty()) return true
        if (streamsJson == "[]") return true
        if (streamsJson.isBlank() || streamsJson == "{}") return false
        return LiveStreamsRemoteLoader.isLegacyMatchPayload(streamsJson)
    }
}
