/*
 * Shows one search box over the channels of every playlist. It reads the query, the searching
 * flag, an optional empty-state message, whether any playlist exists, and a paged result flow from
 * GlobalSearchViewModel, and recomposes whenever they change. Edits to the query go to
 * onQueryChange and the clear button calls clearQuery, so the view model owns the text. Below the
 * search bar, exactly one of a spinner, a message or the result list is shown, checked in that
 * order. A tapped row only passes the channel id to onResultPlay, so playback and navigation are
 * left to the caller.
 */
package com.galtemex.tbdsports.screens.GlobalSearch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey

import com.galtemex.tbdsports.data.iptv.ChannelSearchResult
import com.galtemex.tbdsports.ui.ChannelLogoView
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

@Composable
fun ClearIcon() {
    Icon(
        Icons.Default.Close,
        "Clear",
        tint = AppTextSecondary,
    )
}

@Composable
fun SearchIcon() {
    Icon(
        Icons.Default.Search,
        null,
        tint = AppTextSecondary,
    )
}

@Composable
fun BackIcon() {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        "Back",
        tint = Color.White,
    )
}

@Composable
fun SearchPlaceholder() {
    Text("Search all channels...", color = AppTextSecondary, fontSize = 15.sp)
}

/**
 * One search over the channels of every playlist; a tapped result is handed on by channel id.
 */
@Composable
fun GlobalSearchScreen(
    onBack: () -> Unit,
    onResultPlay: (Long) -> Unit,
    viewModel: GlobalSearchViewModel = viewModel(),
) {
    val query by viewModel.query.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    val emptyMessage by viewModel.emptySearchMessage.collectAsState()
    val hasPlaylists by viewModel.hasPlaylists.collectAsState()
    // The LazyPagingItems returned here supply both itemCount and loadState, which the message
    // logic uses, and the rows of the list.
    val results = viewModel.pagedResults.collectAsLazyPagingItems()

    Column(Modifier.fillMaxSize().background(AppBackground)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { BackIcon() }
            TextField(
                value = query,
                onValueChange = viewModel::onQueryChange,
                placeholder = { SearchPlaceholder() },
                leadingIcon = { SearchIcon() },
                trailingIcon = {
                    if (query.isNotEmpty()) IconButton(onClick = viewModel::clearQuery) { ClearIcon() }
                },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
        }
        // The message is chosen by priority. Having no playlists wins over everything else, then
        // the view model's own message. "No channels found." appears only when the query is
        // non-blank, no search is running, the list is empty and the refresh load has finished.
        // This keeps the text from flashing while the first page loads. For example, a query of "
        // " gives null here, so the empty list is shown.
        val message = when {
            !hasPlaylists -> "Add a playlist to search its channels."
            emptyMessage != null -> emptyMessage
            query.isNotBlank() && !isSearching && results.itemCount == 0 &&
                results.loadState.refresh is LoadState.NotLoading -> "No channels found."
            else -> null
        }
        when {
            // Because isSearching is checked first, the spinner hides any message, including the
            // no-playlist one.
            isSearching -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AppRed)
            }
            message != null -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(message, color = AppTextSecondary)
            }
            else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The channel id is used as the item key, so rows keep their identity as pages
                // load in. Indexing into results also asks Paging to load nearby pages. A null
                // entry is a placeholder that has not loaded yet, and it draws nothing.
                items(results.itemCount, key = results.itemKey { it.channel.id }) { index ->
                    results[index]?.let { result -> SearchResultRow(result) { onResultPlay(result.channel.id) } }
                }
            }
        }
    }
}

@Composable
private fun SearchResultRow(result: ChannelSearchResult, onClick: () -> Unit) {
    // The background is drawn first, then clickable and then padding. This makes the whole rounded
    // area, padding included, respond to taps.
    Row(
        Modifier.fillMaxWidth().background(AppSurface, RoundedCornerShape(10.dp)).clickable(onClick = onClick).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChannelLogoView(result.channel.name, result.channel.logoUrl, Modifier.size(44.dp))
        Column(Modifier.padding(horizontal = 10.dp)) {
            Text(result.channel.name, color = Color.White, maxLines = 1)
            // The playlist name and the category share one line, joined by a middle dot and cut to
            // a single line.
            Text("${result.playlistName} · ${result.category}", color = AppTextSecondary, fontSize = 12.sp, maxLines = 1)
        }
    }
}
