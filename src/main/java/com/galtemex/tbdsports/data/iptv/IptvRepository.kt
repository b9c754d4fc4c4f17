/*
 * Keeps an app-wide catalogue of M3U playlists and their channels in IptvRoomStore, with watch
 * history in RecentlyWatchedStore, and mirrors that state into StateFlows for the UI. The single
 * instance comes from get. Its init prepares the store on an IO scope and then calls publish, and
 * each public suspend method waits on the ready deferred before using the store. Adding a playlist
 * inserts an empty row and schedules a background import, while update and refresh import inline.
 * Both paths flag the id in syncingPlaylistIds during the import and record or clear a
 * per-playlist error message.
 */
package com.galtemex.tbdsports.data.iptv

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.galtemex.tbdsports.data.AppErrorMessages
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * App-scoped M3U store. Uses Room (SQLite) with paged channel lists.
 */
class IptvRepository private constructor(context: Context) {

    /**
     * Holding the application context rather than the caller's keeps this long-lived instance from
     * retaining an activity.
     */
    private val appContext = context.applicationContext
    private val store = IptvRoomStore(appContext)
    private val recentlyWatchedStore = RecentlyWatchedStore(appContext)

    /**
     * SupervisorJob keeps one failed launch, such as a broken background import, from cancelling
     * the scope for later work.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Completed exactly once by init, whether preparation succeeded or failed, so awaitReady
     * callers never hang; _isReady exposes the same moment to non-suspending observers.
     */
    private val ready = CompletableDeferred<Unit>()
    private val _isReady = MutableStateFlow(false)
    val isReady: StateFlow<Boolean> = _isReady.asStateFlow()

    private suspend fun awaitReady() {
        ready.await()
    }

    /**
     * Backslashes are escaped first so the backslashes added for % and _ are not doubled again;
     * "50%_off" becomes "50\%\_off", and a blank query yields an empty pattern.
     */
    private fun escapeLikeQuery(query: String): String {
        if (query.isBlank()) return ""
        return query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
    }

    private val _playlists = MutableStateFlow<List<PlaylistEntity>>(emptyList())
    val playlists: StateFlow<List<PlaylistEntity>> = _playlists.asStateFlow()

    private val _recentlyWatched = MutableStateFlow<List<ChannelEntity>>(emptyList())
    val recentlyWatched: StateFlow<List<ChannelEntity>> = _recentlyWatched.asStateFlow()

    private val _savedChannelKeys = MutableStateFlow<Set<String>>(emptySet())
    val savedChannelKeys: StateFlow<Set<String>> = _savedChannelKeys.asStateFlow()

    private val _savedPlaylistIds = MutableStateFlow<Set<Long>>(emptySet())
    val savedPlaylistIds: StateFlow<Set<Long>> = _savedPlaylistIds.asStateFlow()

    private val _syncingPlaylistIds = MutableStateFlow<Set<Long>>(emptySet())
    val syncingPlaylistIds: StateFlow<Set<Long>> = _syncingPlaylistIds.asStateFlow()

    private val _playlistSyncErrors = MutableStateFlow<Map<Long, String>>(emptyMap())
    val playlistSyncErrors: StateFlow<Map<Long, String>> = _playlistSyncErrors.asStateFlow()

    /**
     * Read without a lock by playlistName and replaced as a whole map inside the synchronized
     * publish methods.
     */
    private var playlistNameById: Map<Long, String> = emptyMap()

    /**
     * The finally block runs even when prepare or publish throws, so waiters are released and the
     * app sees an empty repository.
     */
    init {
        backgroundScope.launch {
            try {
                store.prepare()
                publish()
            } catch (e: Exception) {
                // The repository stays empty rather than crashing the app.
            } finally {
                if (!ready.isCompleted) {
                    ready.complete(Unit)
                }
                _isReady.value = true
            }
        }
    }

    /**
     * Both sides go through the same normalization, and a source that normalizes to blank never
     * counts as a duplicate. excludePlaylistId lets an update keep its own current URL.
     */
    private fun hasDuplicateSource(source: String, excludePlaylistId: Long? = null): Boolean {
        val normalized = PlaylistSourceMatcher.normalizeForComparison(source)
        if (normalized.isBlank()) return false
        return store.getPlaylists().any { existing ->
            (excludePlaylistId == null || existing.id != excludePlaylistId) &&
                PlaylistSourceMatcher.normalizeForComparison(existing.url) == normalized
        }
    }

    /**
     * Full rebuild of every published value. Old id-based history is migrated to keys before keys
     * whose channel no longer exists are pruned, so migrated entries are checked too. The history
     * list is resolved last, after both steps.
     */
    private fun publish() = synchronized(store) {
        AdultChannelFilter.clearCache()
        playlistNameById = store.getPlaylists().associate { it.id to it.name }
        recentlyWatchedStore.migrateFromIds { channelId -> channelKeyById(channelId) }
        recentlyWatchedStore.pruneKeys { key -> hasResolvableChannelKey(key) }
        _playlists.value = store.getPlaylists()
        _savedChannelKeys.value = store.getSavedChannelKeys()
        _savedPlaylistIds.value = store.getSavedPlaylistIds()
        _recentlyWatched.value = resolveRecentlyWatched()
    }

    /**
     * Returns null when the channel row is gone, so migrateFromIds has no key to use for that id.
     */
    private fun channelKeyById(channelId: Long): String? {
        val channel = store.getChannel(channelId) ?: return null
        return store.channelKey(channel.playlistId, channel.streamUrl)
    }

    private fun hasResolvableChannelKey(key: String): Boolean = resolveChannelKey(key) != null

    /**
     * Rereads the whole list from the store, whereas the removed and updated variants patch the
     * current in-memory list.
     */
    private fun publishPlaylistAdded(playlist: PlaylistEntity) = synchronized(store) {
        playlistNameById = playlistNameById + (playlist.id to playlist.name)
        _playlists.value = store.getPlaylists()
    }

    private fun publishPlaylistRemoved(playlistId: Long) = synchronized(store) {
        _playlists.value = _playlists.value.filterNot { it.id == playlistId }
        playlistNameById = playlistNameById - playlistId
        _savedChannelKeys.value = store.getSavedChannelKeys()
        _savedPlaylistIds.value = store.getSavedPlaylistIds()
        _recentlyWatched.value = resolveRecentlyWatched()
    }

    private fun publishPlaylistUpdated(updatedPlaylist: PlaylistEntity) = synchronized(store) {
        playlistNameById = playlistNameById + (updatedPlaylist.id to updatedPlaylist.name)
        _playlists.value = _playlists.value.map { if (it.id == updatedPlaylist.id) updatedPlaylist else it }
    }

    /**
     * Strips quality tokens to get a name to match against. "ESPN | HD 1080p" loses "HD" and
     * "1080p", runs of spaces, dashes, underscores and pipes collapse to one space, and trimming
     * leaves "ESPN". The result is capped at 24 characters, and word boundaries leave tokens
     * inside words, such as "HDTV", untouched.
     */
    private fun qualityNameHint(name: String): String {
        return name
            .trim()
            .replace(
                Regex(
                    "\\b(4k|uhd|fhd|full\\s*hd|hd|sd|ld|hevc|h265|avc|h264|1080p?|720p?|576p?|480p?|360p?)\\b",
                    RegexOption.IGNORE_CASE
                ),
                ""
            )
            .replace(Regex("[\\s\\-_|]+"), " ")
            .trim()
            .take(24)
    }

    private fun resolveChannelKey(key: String): ChannelEntity? {
        val split = key.indexOf('|')
        if (split <= 0 || split >= key.length - 1) return null
        val playlistId = key.substring(0, split).toLongOrNull() ?: return null
        val streamUrl = key.substring(split + 1)
        return store.getChannelByStreamUrl(playlistId, streamUrl)
    }

    /**
     * Keeps the order of the stored keys and drops keys whose channel no longer resolves.
     */
    private fun resolveRecentlyWatched(): List<ChannelEntity> =
        recentlyWatchedStore.getKeys().mapNotNull { key -> resolveChannelKey(key) }

    /**
     * Inline import used by update and refresh. Errors are not caught here, so the caller's Result
     * carries them. A zero count is turned into a failure, and the syncing flag is cleared in
     * finally on both outcomes. If the row has vanished, the passed entity with the new count is
     * published instead.
     */
    private suspend fun importPlaylist(playlistId: Long, url: String, playlist: PlaylistEntity): Int {
        _syncingPlaylistIds.update { it + playlistId }
        _playlistSyncErrors.update { it - playlistId }
        return try {
            val count = store.importPlaylistFromSource(url, playlist)
            if (count == 0) {
                throw IllegalStateException("No channels found in playlist")
            }
            val refreshed = store.getPlaylist(playlistId) ?: playlist.copy(channelCount = count)
            publishPlaylistUpdated(refreshed)
            count
        } finally {
            _syncingPlaylistIds.update { it - playlistId }
        }
    }

    /**
     * Background counterpart of importPlaylist that swallows every throwable into
     * playlistSyncErrors. If the playlist was deleted before the import starts, it returns
     * quietly, and finally still removes the syncing flag.
     */
    private suspend fun importPlaylistInBackground(playlistId: Long, url: String): Unit {
        _syncingPlaylistIds.update { it + playlistId }
        _playlistSyncErrors.update { it - playlistId }
        try {
            val playlist = store.getPlaylist(playlistId) ?: return
            val count = store.importPlaylistFromSource(url, playlist)
            if (count == 0) {
                throw IllegalStateException("No channels found in playlist")
            }
            val refreshed = store.getPlaylist(playlistId) ?: playlist.copy(channelCount = count)
            publishPlaylistUpdated(refreshed)
        } catch (e: Throwable) {
            val message = if (e is Exception) {
                AppErrorMessages.map(e)
            } else {
                e.message ?: "Import failed"
            }
            _playlistSyncErrors.update { it + (playlistId to message) }
        } finally {
            _syncingPlaylistIds.update { it - playlistId }
        }
    }

    /**
     * Fire-and-forget: addPlaylist returns without waiting, and the outcome appears only through
     * the sync and error flows.
     */
    private fun schedulePlaylistImport(playlistId: Long, url: String) {
        backgroundScope.launch {
            importPlaylistInBackground(playlistId, url)
        }
    }

    /**
     * Falls back to a generic label for ids missing from the cache, for example before publish has
     * run.
     */
    fun playlistName(playlistId: Long): String =
        playlistNameById[playlistId] ?: "Playlist"

    /**
     * Returns the new id before any channel is imported, so the published playlist shows
     * channelCount 0 until the background import publishes a refreshed row. A validation failure
     * is returned as is, and a duplicate source is thrown and then wrapped by the catch below.
     */
    suspend fun addPlaylist(name: String, url: String): Result<Long> = withContext(Dispatchers.IO) {
        try {
            awaitReady()
            val normalizedUrl = url.trim()
            validatePlaylistSource(normalizedUrl).exceptionOrNull()?.let { error ->
                return@withContext Result.failure(error)
            }
            if (hasDuplicateSource(normalizedUrl)) {
                throw IllegalStateException("duplicate playlist source")
            }
            val id = store.newPlaylistId()
            val newPlaylist = PlaylistEntity(
                id = id,
                name = name.trim().ifBlank { "My Playlist" },
                url = normalizedUrl,
                channelCount = 0
            )
            store.insertPlaylist(newPlaylist)
            publishPlaylistAdded(newPlaylist)
            schedulePlaylistImport(id, normalizedUrl)
            Result.success(id)
        } catch (e: Throwable) {
            // Non-Exception throwables are wrapped so callers always get an Exception.
            Result.failure(e as? Exception ?: Exception(e.message ?: "Save failed", e))
        }
    }

    /**
     * Not wrapped in a Result, so store errors reach the caller. The syncing flag and error entry
     * are cleared so the removed id leaves no stale state in the flows.
     */
    suspend fun deletePlaylist(playlistId: Long) = withContext(Dispatchers.IO) {
        awaitReady()
        store.deletePlaylist(playlistId)
        recentlyWatchedStore.removeKeysForPlaylist(playlistId)
        _syncingPlaylistIds.update { it - playlistId }
        _playlistSyncErrors.update { it - playlistId }
        publishPlaylistRemoved(playlistId)
    }

    /**
     * Imports synchronously with the edited entity and returns the channel count. Unlike
     * refreshPlaylist, this does not check whether the playlist is already syncing.
     */
    suspend fun updatePlaylist(
        playlistId: Long,
        name: String,
        url: String
    ): Result<Int> = withContext(Dispatchers.IO) {
        try {
            awaitReady()
            val current = store.getPlaylist(playlistId) ?: throw IllegalStateException("Playlist not found")
            val normalizedUrl = url.trim()
            val trimmedName = name.trim().ifBlank { "My Playlist" }
            validatePlaylistSource(normalizedUrl).exceptionOrNull()?.let { error ->
                return@withContext Result.failure(error)
            }
            if (hasDuplicateSource(normalizedUrl, excludePlaylistId = playlistId)) {
                throw IllegalStateException("duplicate playlist source")
            }
            val updated = current.copy(
                name = trimmedName,
                url = normalizedUrl
            )
            Result.success(importPlaylist(playlistId, normalizedUrl, updated))
        } catch (e: Throwable) {
            Result.failure(e as? Exception ?: Exception(e.message ?: "Update failed", e))
        }
    }

    /**
     * Refuses to start while an import for this id is flagged in progress. A successful refresh
     * leaves no error recorded for the playlist.
     */
    suspend fun refreshPlaylist(playlistId: Long): Result<Int> = withContext(Dispatchers.IO) {
        try {
            awaitReady()
            if (playlistId in _syncingPlaylistIds.value) {
                throw IllegalStateException("Playlist is still syncing")
            }
            val current = store.getPlaylist(playlistId) ?: throw IllegalStateException("Playlist not found")
            val count = importPlaylist(playlistId, current.url, current)
            _playlistSyncErrors.update { it - playlistId }
            Result.success(count)
        } catch (e: Throwable) {
            Result.failure(e as? Exception ?: Exception(e.message ?: "Refresh failed", e))
        }
    }

    fun isPlaylistSyncing(playlistId: Long): Boolean = playlistId in _syncingPlaylistIds.value

    fun playlistSyncError(playlistId: Long): String? = _playlistSyncErrors.value[playlistId]

    /**
     * The Pager factory lambda creates a fresh PagingSource from the store each time paging asks
     * for one. The search text is trimmed and escaped once, outside that lambda.
     */
    fun pagedPlaylistChannels(
        playlistId: Long,
        searchQuery: String,
        savedOnly: Boolean,
        categoryTitle: String?
    ) = run {
        val pattern = escapeLikeQuery(searchQuery.trim())
        Pager(PagingConfig(pageSize = 20)) {
            store.pagingSourceForPlaylist(playlistId, pattern, categoryTitle, savedOnly)
        }.flow
    }

    /**
     * A name made only of quality tokens, such as "HD 720p", strips to blank and yields no
     * candidates. Otherwise at most 50 matches from the same playlist are requested.
     */
    suspend fun getQualitySiblingCandidates(channel: ChannelEntity): List<ChannelEntity> = withContext(Dispatchers.IO) {
        awaitReady()
        val baseName = qualityNameHint(channel.name)
        if (baseName.isBlank()) return@withContext emptyList()
        store.findQualityCandidates(channel.playlistId, channel.id, baseName, limit = 50)
    }

    /**
     * Ordered by the resolver's display priority, with case-insensitive title as the tie-breaker.
     * Runs on the caller's thread and does not wait for readiness.
     */
    fun getCategorySummaries(playlistId: Long): List<CategorySummary> {
        return store.getCategorySummaries(playlistId)
            .sortedWith(
                compareBy<CategorySummary> { ChannelCategoryResolver.displayPriority(it.title) }
                    .thenBy { it.title.lowercase() }
            )
    }

    suspend fun getChannel(id: Long): ChannelEntity? = withContext(Dispatchers.IO) {
        awaitReady()
        store.getChannel(id)
    }

    /**
     * Checks the published snapshot of saved keys rather than querying the store.
     */
    fun isChannelSaved(channel: ChannelEntity): Boolean =
        store.channelKey(channel.playlistId, channel.streamUrl) in _savedChannelKeys.value

    fun isPlaylistSaved(playlistId: Long): Boolean = playlistId in _savedPlaylistIds.value

    /**
     * True only when the playlist has channels but none are browsable; a playlist with no channels
     * gives false.
     */
    suspend fun isPlaylistAdultFiltered(playlistId: Long): Boolean = withContext(Dispatchers.IO) {
        awaitReady()
        store.countAllChannels(playlistId) > 0 && store.countBrowsableChannels(playlistId) == 0
    }

    fun hasBrowsableChannels(): Boolean = store.hasBrowsableChannels()

    /**
     * Runs asynchronously, and an id with no matching channel is ignored. The history flow is
     * re-resolved from the stored keys after recording.
     */
    fun recordRecentlyWatched(channelId: Long) {
        backgroundScope.launch {
            awaitReady()
            val channel = store.getChannel(channelId) ?: return@launch
            recentlyWatchedStore.recordKey(store.channelKey(channel.playlistId, channel.streamUrl))
            _recentlyWatched.value = resolveRecentlyWatched()
        }
    }

    /**
     * Runs on the caller's thread without waiting for readiness.
     */
    fun clearRecentlyWatched() {
        recentlyWatchedStore.clear()
        _recentlyWatched.value = emptyList()
    }

    /**
     * publish afterwards rebuilds every flow and the name cache from the emptied store.
     */
    suspend fun clearAllPlaylists() = withContext(Dispatchers.IO) {
        awaitReady()
        store.clearAll()
        recentlyWatchedStore.clear()
        AdultChannelFilter.clearCache()
        publish()
    }

    /**
     * The new state comes from the persisted keys rather than the flow, so it flips whatever is
     * actually stored. Returns true when the channel ends up saved.
     */
    suspend fun toggleSavedChannel(playlistId: Long, streamUrl: String): Boolean = withContext(Dispatchers.IO) {
        awaitReady()
        val key = store.channelKey(playlistId, streamUrl)
        val next = key !in store.getSavedChannelKeys()
        store.setChannelSaved(key, next)
        _savedChannelKeys.value = store.getSavedChannelKeys()
        next
    }

    /**
     * Same read-flip-republish pattern as toggleSavedChannel, applied to playlist ids.
     */
    suspend fun toggleSavedPlaylist(playlistId: Long): Boolean = withContext(Dispatchers.IO) {
        awaitReady()
        val next = playlistId !in store.getSavedPlaylistIds()
        store.setPlaylistSaved(playlistId, next)
        _savedPlaylistIds.value = store.getSavedPlaylistIds()
        next
    }

    /**
     * Search across all playlists, with the same escaping and page size as the per-playlist list.
     */
    fun pagedSearchResults(query: String) = run {
        val pattern = escapeLikeQuery(query.trim())
        Pager(PagingConfig(pageSize = 20)) {
            store.searchPagingSource(pattern)
        }.flow
    }

    /**
     * Two checks run in order: the format check in LocalM3uHelper, then PlaylistReader, whose
     * non-null message becomes the failure. Any thrown exception, including from awaitReady, is
     * captured by runCatching.
     */
    suspend fun validatePlaylistSource(source: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching<Unit> {
            awaitReady()
            val trimmed = source.trim()
            if (!LocalM3uHelper.isValidSource(trimmed)) {
                throw IllegalArgumentException("Enter a valid playlist source")
            }
            PlaylistReader.validateSource(appContext, trimmed)?.let { message ->
                throw IllegalArgumentException(message)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: IptvRepository? = null

        fun get(context: Context): IptvRepository =
            instance ?: synchronized(this) {
                instance ?: IptvRepository(context.applicationContext).also { instance = it }
            }
    }
}
