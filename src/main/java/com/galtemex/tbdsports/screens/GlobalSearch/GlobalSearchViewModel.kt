/*
 * Drives a channel search screen: text from onQueryChange and clearQuery feeds one query state,
 * which is debounced before any search runs. The debounced value yields paged repository results,
 * a hint for queries that are not searched, and a flag for input still waiting out the delay. A
 * separate flag reports whether playlists with browsable channels exist.
 */
package com.galtemex.tbdsports.screens.GlobalSearch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.galtemex.tbdsports.data.iptv.AdultChannelFilter
import com.galtemex.tbdsports.data.iptv.ChannelSearchResult
import com.galtemex.tbdsports.data.iptv.IptvRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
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
import kotlinx.coroutines.withContext

class GlobalSearchViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = IptvRepository.get(application)

    private val _query = MutableStateFlow("")
    val query = _query.asStateFlow()

    // Query debounced by 300 ms and de-duplicated; created once with the ViewModel.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val debouncedQuery = _query.debounce(300).distinctUntilChanged()

    /**
     * True only while non-blank input differs from the last debounced value; typing "ab" while the
     * debounced value is still "a" gives true until the 300 ms pass.
     */
    val isSearching: StateFlow<Boolean> = combine(_query, debouncedQuery) { rawQuery, debounced ->
        rawQuery.isNotBlank() && rawQuery != debounced
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // Paged search results for the debounced query, cached in the ViewModel scope.
    @OptIn(ExperimentalCoroutinesApi::class)
    val pagedResults: Flow<PagingData<ChannelSearchResult>> = debouncedQuery
        .flatMapLatest { currentQuery ->
            if (currentQuery.isNotBlank() && currentQuery.length >= 2 && !AdultChannelFilter.looksLikeAdultQuery(currentQuery)) {
                repository.pagedSearchResults(currentQuery).map { pagingData ->
                    pagingData.map { row ->
                        val channel = row.channel
                        ChannelSearchResult(
                            channel = channel,
                            playlistName = row.playlistName,
                            category = channel.categoryTitle
                        )
                    }
                }
            } else {
                // Blank, one-character or adult-looking queries get no repository call.
                flowOf(PagingData.empty())
            }
        }
        .cachedIn(viewModelScope)

    /**
     * The adult check runs before the length check, so it wins over the length hint; null lets the
     * results drive the screen.
     */
    val emptySearchMessage: StateFlow<String?> = debouncedQuery.map { currentQuery ->
        if (currentQuery.isBlank()) {
            null
        } else if (AdultChannelFilter.looksLikeAdultQuery(currentQuery)) {
            "No channels found."
        } else if (currentQuery.length < 2) {
            "Type at least 2 characters to search."
        } else {
            null
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Both inputs must pass before the channel check runs on the IO dispatcher; it is re-run
     * whenever either flow emits.
     */
    val hasPlaylists: StateFlow<Boolean> = combine(
        repository.playlists,
        repository.isReady
    ) { playlists, ready ->
        ready && playlists.isNotEmpty() &&
            withContext(Dispatchers.IO) { repository.hasBrowsableChannels() }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun onQueryChange(value: String) {
        _query.value = value
    }

    fun clearQuery() {
        // isSearching drops to false at once because the raw query is blank.
        _query.value = ""
    }
}
