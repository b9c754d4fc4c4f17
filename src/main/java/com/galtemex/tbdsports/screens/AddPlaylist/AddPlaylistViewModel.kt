/*
 * ViewModel behind the playlist screen. It holds the add and edit forms for an M3U URL, Xtream
 * credentials or a local file, turns the chosen input into one playlist URL, and asks the
 * repository to add, update, refresh or delete playlists. One MutableStateFlow of
 * AddPlaylistUiState carries the form fields, the selected playlist, the search text, the tab and
 * the user messages. Slices of that state, together with a separate category filter, feed a paged
 * channel query that restarts whenever any of them changes. Repository flows are re-exposed as
 * StateFlows, and an in-memory map per playlist lets a reselected playlist bring back its category
 * filter.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.galtemex.tbdsports.data.AppErrorMessages
import com.galtemex.tbdsports.data.PlaylistAction
import com.galtemex.tbdsports.data.iptv.CategorySummary
import com.galtemex.tbdsports.data.iptv.ChannelEntity
import com.galtemex.tbdsports.data.iptv.IptvRepository
import com.galtemex.tbdsports.data.iptv.LocalM3uHelper
import com.galtemex.tbdsports.data.iptv.PlaylistEntity
import com.galtemex.tbdsports.data.iptv.XtreamCodesHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddPlaylistViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository = IptvRepository.get(application)

    /** Per-playlist list position and category filter for the channel list UI. */
    private val channelListScrollByPlaylist = mutableMapOf<Long, ChannelListScrollState>()

    /**
     * Every handler writes through update { it.copy(...) }, which applies the change atomically.
     * Coroutines running on Dispatchers.IO and UI calls can therefore change different fields
     * without overwriting each other.
     */
    internal val _uiState = MutableStateFlow(AddPlaylistUiState())
    val uiState: StateFlow<AddPlaylistUiState> = _uiState.asStateFlow()

    /**
     * Holds the category of the playlist that is currently selected, and it is a direct input to
     * the paging query. selectPlaylist, setSelectedCategory and clearSelectedPlaylist are the only
     * methods that set it.
     */
    private val _categoryFilter = MutableStateFlow<String?>(null)

    internal val _categorySummaries = MutableStateFlow<List<CategorySummary>>(emptyList())
    val categorySummaries: StateFlow<List<CategorySummary>> = _categorySummaries.asStateFlow()

    internal val _isSelectedPlaylistAdultFiltered = MutableStateFlow(false)
    val isSelectedPlaylistAdultFiltered: StateFlow<Boolean> =
        _isSelectedPlaylistAdultFiltered.asStateFlow()

    /**
     * WhileSubscribed(5_000) keeps the repository flow collected for 5 seconds after the last
     * collector leaves, so a brief resubscription does not restart it. Collectors see an empty
     * list until the first real emission arrives.
     */
    val playlists = repository.playlists.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList()
    )

    /**
     * Wraps each recently watched entity in a RecentChannelUi. The wrapper copies the name and
     * stream URL and keeps the whole entity as well.
     */
    val recentlyWatched = repository.recentlyWatched.map { channels ->
        channels.map { channel ->
            RecentChannelUi(
                channelName = channel.name,
                streamUrl = channel.streamUrl,
                channel = channel
            )
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyList()
    )

    /**
     * Lookup from playlist id to playlist name. If two playlists shared an id, associate would
     * keep the last one.
     */
    val playlistNames = repository.playlists.map { playlistList ->
        playlistList.associate { it.id to it.name }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = emptyMap()
    )

    val savedChannelKeys = repository.savedChannelKeys
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptySet()
        )

    /**
     * distinctUntilChanged runs before debounce so that edits to other uiState fields do not
     * restart the timer. A query is released only after 250 ms with no new text and is then
     * trimmed. For example, typing "news " sends "news" on to the paging parameters.
     */
    private val debouncedSearchQuery = _uiState
        .map { it.searchQuery }
        .distinctUntilChanged()
        .debounce(250)
        .map { it.trim() }

    val isDataReady: StateFlow<Boolean> = repository.isReady
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = false
        )

    /**
     * A data class, so two parameter sets with the same four values are equal.
     */
    data class PagingParams(
        val playlistId: Long?,
        val searchQuery: String,
        val savedOnly: Boolean,
        val categoryTitle: String?
    )

    /**
     * combine emits only after all four sources have produced a value. Because debounce also holds
     * back the first query for 250 ms, the first parameter set arrives about 250 ms after
     * collection starts.
     */
    private val pagingParams = combine(
        _uiState.map { it.selectedPlaylistId }.distinctUntilChanged(),
        debouncedSearchQuery,
        _uiState.map { it.channelTab == ChannelTab.SAVED }.distinctUntilChanged(),
        _categoryFilter
    ) { playlistId, searchQuery, savedOnly, categoryTitle ->
        PagingParams(
            playlistId = playlistId,
            searchQuery = searchQuery,
            savedOnly = savedOnly,
            categoryTitle = categoryTitle
        )
    }

    /**
     * flatMapLatest cancels the paging flow for the old parameters as soon as new ones arrive.
     * cachedIn keeps the loaded pages in viewModelScope, so a UI that collects again gets them
     * without a reload.
     */
    val pagedChannels = pagingParams
        .flatMapLatest { params ->
            val playlistId = params.playlistId
            // The branches are checked in order, so the Saved tab wins over a category. With
            // savedOnly true and the category "Sports", the category is passed as null and every
            // saved channel matching the search is listed. With no playlist selected, an empty
            // PagingData is emitted.
            when {
                playlistId == null -> flowOf(PagingData.empty<ChannelEntity>())
                params.savedOnly -> repository.pagedPlaylistChannels(playlistId, params.searchQuery, true, null)
                params.categoryTitle != null -> repository.pagedPlaylistChannels(
                    playlistId = playlistId,
                    categoryTitle = params.categoryTitle,
                    searchQuery = params.searchQuery,
                    savedOnly = false
                )
                else -> repository.pagedPlaylistChannels(playlistId, params.searchQuery, false, null)
            }
        }
        .cachedIn(viewModelScope)

    /**
     * Recomputed on every uiState change. It is null when nothing is selected, or when the
     * selected id is not in the current playlist list, for example after that playlist has been
     * deleted.
     */
    val selectedPlaylist = combine(
        _uiState,
        playlists
    ) { state, playlistList ->
        playlistList.find { it.id == state.selectedPlaylistId }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = null
    )

    val savedPlaylistIds = repository.savedPlaylistIds
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptySet()
        )

    /**
     * Ids of the playlists the repository reports as syncing. The init block also uses this flow
     * as a trigger to refresh metadata.
     */
    val syncingPlaylistIds = repository.syncingPlaylistIds
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptySet()
        )

    /**
     * Sync errors from the repository keyed by playlist; empty until the repository emits.
     */
    val playlistSyncErrors = repository.playlistSyncErrors
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptyMap()
        )

    /**
     * Starts for the whole lifetime of the ViewModel and is not tied to any subscriber.
     */
    init {
        viewModelScope.launch {
            // The syncing set is ignored apart from being a trigger. Metadata reloads when the
            // selection changes and again each time the syncing set changes, so categories appear
            // once a sync has finished. Clearing the selection leaves the previous summaries in
            // place.
            combine(
                _uiState.map { it.selectedPlaylistId }.distinctUntilChanged(),
                repository.syncingPlaylistIds
            ) { playlistId, syncingIds -> playlistId to syncingIds }
                .collect { (playlistId, _) ->
                    if (playlistId != null) {
                        refreshPlaylistMetadata(playlistId)
                    }
                }
        }
    }

    /**
     * Runs both repository reads on Dispatchers.IO and writes each result directly into its
     * StateFlow. Several triggers can run this in turn for the same playlist.
     */
    internal suspend fun refreshPlaylistMetadata(playlistId: Long) = withContext(Dispatchers.IO) {
        _categorySummaries.value = repository.getCategorySummaries(playlistId)
        _isSelectedPlaylistAdultFiltered.value =
            repository.isPlaylistAdultFiltered(playlistId)
    }

    /**
     * Typing clears any shown message but keeps isError. The input-type setters below also reset
     * isError.
     */
    fun onNameChange(value: String) {
        _uiState.update { it.copy(name = value, message = null) }
    }

    fun onUrlChange(value: String) {
        _uiState.update { it.copy(url = value, message = null) }
    }

    fun onInputTypeChange(type: PlaylistInputType) {
        _uiState.update { it.copy(inputType = type, message = null, isError = false) }
    }

    fun onXtreamServerChange(value: String) {
        _uiState.update { it.copy(xtreamServer = value, message = null) }
    }

    fun onXtreamUsernameChange(value: String) {
        _uiState.update { it.copy(xtreamUsername = value, message = null) }
    }

    fun onXtreamPasswordChange(value: String) {
        _uiState.update { it.copy(xtreamPassword = value, message = null) }
    }

    fun onEditNameChange(value: String) {
        _uiState.update { it.copy(editName = value, message = null) }
    }

    fun onEditUrlChange(value: String) {
        _uiState.update { it.copy(editUrl = value, message = null) }
    }

    fun onEditInputTypeChange(type: PlaylistInputType) {
        _uiState.update { it.copy(editInputType = type, message = null, isError = false) }
    }

    fun onEditXtreamServerChange(value: String) {
        _uiState.update { it.copy(editXtreamServer = value, message = null) }
    }

    fun onEditXtreamUsernameChange(value: String) {
        _uiState.update { it.copy(editXtreamUsername = value, message = null) }
    }

    fun onEditXtreamPasswordChange(value: String) {
        _uiState.update { it.copy(editXtreamPassword = value, message = null) }
    }

    /**
     * The read permission is persisted so the edited playlist can read the chosen file later. If
     * that step throws, the previous file URI and name stay unchanged and only an error message is
     * set.
     */
    fun onEditLocalFileSelected(uri: Uri, displayName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                LocalM3uHelper.persistReadPermission(getApplication(), uri)
                val uriString = uri.toString()
                _uiState.update {
                    it.copy(
                        editLocalFileUri = uriString,
                        editLocalFileName = displayName
                    )
                }
            } catch (_: Exception) {
                _uiState.update {
                    it.copy(
                        message = "Could not read selected file",
                        isError = true
                    )
                }
            }
        }
    }

    /**
     * Stores the raw text; the debounced pipeline handles trimming and timing.
     */
    fun onSearchChange(value: String) {
        _uiState.update { it.copy(searchQuery = value) }
    }

    fun setChannelTab(tab: ChannelTab) {
        _uiState.update { it.copy(channelTab = tab) }
    }

    /**
     * The category is always remembered for the given playlist. It becomes the active filter only
     * when that playlist is the one selected, so a call for a different playlist leaves the
     * visible list unchanged.
     */
    fun setSelectedCategory(playlistId: Long, category: String?) {
        val state = channelListScrollByPlaylist[playlistId] ?: ChannelListScrollState()
        channelListScrollByPlaylist[playlistId] = state.copy(selectedCategory = category)
        if (_uiState.value.selectedPlaylistId == playlistId) {
            _categoryFilter.value = category
        }
    }

    fun saveChannelListScrollState(playlistId: Long, state: ChannelListScrollState) {
        channelListScrollByPlaylist[playlistId] = state
    }

    /**
     * Returns a default ChannelListScrollState when none has been stored for that playlist.
     */
    fun channelListScrollState(playlistId: Long): ChannelListScrollState {
        return channelListScrollByPlaylist[playlistId] ?: ChannelListScrollState()
    }

    fun onLocalFileSelected(uri: Uri, displayName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                LocalM3uHelper.persistReadPermission(getApplication(), uri)
                val uriString = uri.toString()
                _uiState.update {
                    it.copy(
                        localFileUri = uriString,
                        localFileName = displayName
                    )
                }
            } catch (_: Exception) {
                _uiState.update {
                    it.copy(
                        message = "Could not read selected file",
                        isError = true
                    )
                }
            }
        }
    }

    /**
     * The isSaving check stops a second save while one is running. The state is read once here, so
     * the name saved is the one present at the time of the call. A null URL means
     * resolvePlaylistUrl has already posted an error.
     */
    fun savePlaylist() {
        val state = _uiState.value
        if (state.isSaving) return
        val playlistUrl = resolvePlaylistUrl(
            state.inputType,
            state.url,
            state.xtreamServer,
            state.xtreamUsername,
            state.xtreamPassword,
            state.localFileUri
        ) ?: return

        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, message = null, isError = false) }
            // getOrThrow inside runCatching sends a failed Result and a thrown exception down the
            // same onFailure path.
            runCatching {
                repository.addPlaylist(state.name, playlistUrl).getOrThrow()
            }.onSuccess { _ ->
                _uiState.update {
                    // On success the whole add form is reset to M3U with empty fields and closed,
                    // and a confirmation message is shown.
                    it.copy(
                        name = "",
                        url = "",
                        inputType = PlaylistInputType.M3U,
                        xtreamServer = "",
                        xtreamUsername = "",
                        xtreamPassword = "",
                        localFileUri = "",
                        localFileName = "",
                        isSaving = false,
                        message = "Playlist added",
                        isError = false,
                        isAddFormOpen = false
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // AppErrorMessages.map turns the error into the text shown to the user, using
                    // PlaylistAction.SAVE as the action.
                    it.copy(
                        isSaving = false,
                        isError = true,
                        message = AppErrorMessages.map(error, PlaylistAction.SAVE)
                    )
                }
            }
        }
    }

    /**
     * Has a side effect: every invalid input writes an error into uiState and returns null, so
     * callers only need to return. Valid values come back trimmed, except the Xtream URL, which is
     * returned as built by XtreamCodesHelper.
     */
    private fun resolvePlaylistUrl(
        inputType: PlaylistInputType,
        m3uUrl: String,
        server: String,
        username: String,
        password: String,
        localFileUri: String
    ): String? {
        return when (inputType) {
            PlaylistInputType.M3U -> {
                if (m3uUrl.isBlank()) {
                    _uiState.update { it.copy(isError = true, message = "Enter M3U/M3U8 URL") }
                    return null
                }
                m3uUrl.trim()
            }
            PlaylistInputType.XTREAM -> {
                // Builds the playlist URL from the server, username and password. On failure the
                // exception message is shown, or "Invalid URL" if the exception has none.
                XtreamCodesHelper.buildM3uUrl(
                    server,
                    username,
                    password
                ).getOrElse { error ->
                    _uiState.update {
                        it.copy(isError = true, message = error.message ?: "Invalid URL")
                    }
                    return null
                }
            }
            // A local file is stored by its content URI string, and that string serves as the
            // playlist URL.
            PlaylistInputType.LOCAL_FILE -> {
                if (localFileUri.isBlank()) {
                    _uiState.update {
                        it.copy(isError = true, message = "Choose an M3U file")
                    }
                    return null
                }
                localFileUri.trim()
            }
        }
    }

    /**
     * The URL is tested in order: Xtream credentials first, then a local source, then a plain M3U
     * URL. Each branch blanks the fields of the other two types so that values left from an
     * earlier edit do not show.
     */
    fun openEditPlaylist(playlist: PlaylistEntity) {
        val xtream = XtreamCodesHelper.parseCredentials(playlist.url)
        val isLocalFile = LocalM3uHelper.isLocalSource(playlist.url)
        _uiState.update {
            when {
                xtream != null -> it.copy(
                    editingPlaylistId = playlist.id,
                    editName = playlist.name,
                    editInputType = PlaylistInputType.XTREAM,
                    editXtreamServer = xtream.server,
                    editXtreamUsername = xtream.username,
                    editXtreamPassword = xtream.password,
                    editUrl = "",
                    editLocalFileUri = "",
                    editLocalFileName = "",
                    message = null,
                    isError = false
                )
                isLocalFile -> it.copy(
                    editingPlaylistId = playlist.id,
                    editName = playlist.name,
                    editInputType = PlaylistInputType.LOCAL_FILE,
                    editUrl = "",
                    editXtreamServer = "",
                    editXtreamUsername = "",
                    editXtreamPassword = "",
                    editLocalFileUri = playlist.url,
                    editLocalFileName = LocalM3uHelper.displayName(
                        getApplication(),
                        playlist.url
                    ),
                    message = null,
                    isError = false
                )
                else -> it.copy(
                    editingPlaylistId = playlist.id,
                    editName = playlist.name,
                    editInputType = PlaylistInputType.M3U,
                    editUrl = playlist.url,
                    editXtreamServer = "",
                    editXtreamUsername = "",
                    editXtreamPassword = "",
                    editLocalFileUri = "",
                    editLocalFileName = "",
                    message = null,
                    isError = false
                )
            }
        }
    }

    /**
     * Setting editingPlaylistId to null is what marks the edit form as closed; the other edit
     * fields go back to their empty M3U defaults.
     */
    fun closeEditPlaylist() {
        _uiState.update {
            it.copy(
                editingPlaylistId = null,
                editName = "",
                editInputType = PlaylistInputType.M3U,
                editUrl = "",
                editXtreamServer = "",
                editXtreamUsername = "",
                editXtreamPassword = "",
                editLocalFileUri = "",
                editLocalFileName = "",
                message = null,
                isError = false
            )
        }
    }

    fun saveEditedPlaylist() {
        val state = _uiState.value
        if (state.isSaving) return
        // Returns silently when no playlist is being edited.
        val playlistId = state.editingPlaylistId ?: return
        val playlistUrl = resolvePlaylistUrl(
            state.editInputType,
            state.editUrl,
            state.editXtreamServer,
            state.editXtreamUsername,
            state.editXtreamPassword,
            state.editLocalFileUri
        ) ?: return

        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, message = null, isError = false) }
            // On success the Result carries the channel count. For example, 120 produces "Playlist
            // updated · 120 channels", and the edit form is then cleared and closed.
            repository.updatePlaylist(playlistId, state.editName, playlistUrl)
                .onSuccess { count ->
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            message = "Playlist updated · $count channels",
                            isError = false,
                            editingPlaylistId = null,
                            editName = "",
                            editUrl = "",
                            editInputType = PlaylistInputType.M3U,
                            editXtreamServer = "",
                            editXtreamUsername = "",
                            editXtreamPassword = "",
                            editLocalFileUri = "",
                            editLocalFileName = ""
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            isError = true,
                            message = AppErrorMessages.map(error, PlaylistAction.UPDATE)
                        )
                    }
                }
        }
    }

    /**
     * Does not set isSaving, so refreshes are not blocked by a running save. Only the message and
     * isError change.
     */
    fun refreshPlaylist(playlistId: Long) {
        viewModelScope.launch {
            repository.refreshPlaylist(playlistId)
                .onSuccess { count ->
                    _uiState.update {
                        it.copy(
                            isError = false,
                            message = "Playlist refreshed · $count channels"
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isError = true,
                            message = AppErrorMessages.map(error, PlaylistAction.REFRESH)
                        )
                    }
                }
        }
    }

    /**
     * The remembered scroll and category are dropped only after the repository delete has
     * returned. The selection is cleared only if it pointed at the deleted playlist.
     */
    fun deletePlaylist(playlistId: Long) {
        viewModelScope.launch {
            repository.deletePlaylist(playlistId)
            channelListScrollByPlaylist.remove(playlistId)
            _uiState.update {
                it.copy(
                    message = "Playlist deleted",
                    isError = false,
                    selectedPlaylistId = if (it.selectedPlaylistId == playlistId) {
                        null
                    } else {
                        it.selectedPlaylistId
                    }
                )
            }
        }
    }

    /**
     * Opening the form clears any leftover message but keeps the form fields already entered.
     */
    fun openAddForm() {
        _uiState.update { it.copy(isAddFormOpen = true, message = null, isError = false) }
    }

    /**
     * Closing discards everything entered, unlike openAddForm.
     */
    fun closeAddForm() {
        _uiState.update {
            it.copy(
                isAddFormOpen = false,
                name = "",
                url = "",
                inputType = PlaylistInputType.M3U,
                xtreamServer = "",
                xtreamUsername = "",
                xtreamPassword = "",
                localFileUri = "",
                localFileName = "",
                message = null,
                isError = false
            )
        }
    }

    /**
     * The category filter is restored from the per-playlist map before the selection changes.
     * Search is reset to empty and the tab to ALL, so each playlist opens unfiltered apart from
     * its remembered category.
     */
    fun selectPlaylist(playlistId: Long) {
        val savedState = channelListScrollByPlaylist[playlistId]
        _categoryFilter.value = savedState?.selectedCategory
        _uiState.update {
            it.copy(
                selectedPlaylistId = playlistId,
                searchQuery = "",
                channelTab = ChannelTab.ALL
            )
        }
    }

    /**
     * Resets the category filter together with the selection, so the paging query falls back to an
     * empty PagingData.
     */
    fun clearSelectedPlaylist() {
        _categoryFilter.value = null
        _uiState.update {
            it.copy(
                selectedPlaylistId = null,
                searchQuery = "",
                channelTab = ChannelTab.ALL
            )
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    /**
     * The saved state is toggled by the channel's playlist id and stream URL.
     */
    fun toggleSaved(channel: ChannelEntity) {
        viewModelScope.launch {
            repository.toggleSavedChannel(channel.playlistId, channel.streamUrl)
        }
    }

    /**
     * Delegates directly to the repository and does not launch a coroutine.
     */
    fun isChannelSaved(channel: ChannelEntity) = repository.isChannelSaved(channel)

    fun toggleSavedPlaylist(playlistId: Long) {
        viewModelScope.launch {
            repository.toggleSavedPlaylist(playlistId)
        }
    }

    fun isPlaylistSaved(playlistId: Long) = repository.isPlaylistSaved(playlistId)

    /**
     * Called directly on the caller's thread rather than inside viewModelScope.
     */
    fun clearRecentlyWatched() {
        repository.clearRecentlyWatched()
    }
}
