/*
 * Shows the live sports schedule from LiveSportsViewModel. The header holds back and refresh, and
 * refresh becomes a spinner while refreshing. Below it are an optional saved-schedule label and
 * notice, then one filter chip per LiveSportsFilter value with its count. The body picks exactly
 * one of four views: a loading spinner, an error with retry, an empty message, or the match list.
 * Card taps go to onOpenLive with source index 0.
 */
package com.galtemex.tbdsports.screens.LiveSports

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galtemex.tbdsports.data.livesports.LiveSportsFilter
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

/**
 * The live sports schedule: notice, LIVE / UPCOMING / ALL filters with their counts, and the match
 * cards. A live match with sources opens its first source through [onOpenLive].
 */
@Composable
fun LiveSportsScreen(
    onBack: () -> Unit,
    onOpenLive: (streamId: String, sourceIndex: Int) -> Unit,
    viewModel: LiveSportsViewModel = viewModel(),
) {
    // Each new uiState recomposes the screen. Collection pauses while the lifecycle is below
    // STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppBackground)
            .appScreenInsets()
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
            }
            Text(
                text = "Live Sports",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // The spinner replaces the refresh button, so refresh cannot be tapped again until
            // isRefreshing clears.
            if (state.isRefreshing) {
                CircularProgressIndicator(modifier = Modifier.padding(12.dp).size(24.dp), color = AppRed)
            } else {
                IconButton(onClick = { viewModel.refresh() }) {
                    Icon(Icons.Default.Refresh, "Refresh", tint = Color.White)
                }
            }
        }

        // Tells the user the list came from the cache rather than a fresh load.
        if (state.loadedFromCache) {
            Text(
                text = "Saved schedule",
                color = AppTextSecondary,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }
        // An empty or whitespace-only notice shows nothing.
        if (state.notice.isNotBlank()) {
            Text(
                text = state.notice,
                color = Color.White,
                fontSize = 13.sp,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
        }

        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chips follow the enum's declaration order. Exactly one chip is selected, the one
            // equal to state.filter.
            LiveSportsFilter.values().forEach { filter ->
                val label = when (filter) {
                    LiveSportsFilter.LIVE -> "Live (${state.liveCount})"
                    LiveSportsFilter.UPCOMING -> "Upcoming (${state.upcomingCount})"
                    // All counts the full streams list, while Live and Upcoming use the counts the
                    // view model computes.
                    LiveSportsFilter.ALL -> "All (${state.streams.size})"
                }
                FilterChip(
                    selected = state.filter == filter,
                    onClick = { viewModel.setFilter(filter) },
                    label = { Text(label) }
                )
            }
        }

        val error = state.errorMessage
        // Branch order decides what shows. The full-screen spinner appears only while loading with
        // no streams at all. An error then beats the list even when streams exist. For example,
        // isLoading with five streams and no error shows the list.
        when {
            state.isLoading && state.streams.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = AppRed)
            }

            // A non-null errorMessage alone picks this branch, whether or not a load is running.
            error != null -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = error, color = Color.White)
                // Retry calls loadStreams, not refresh, so it does not set the header spinner
                // through this path.
                Button(onClick = { viewModel.loadStreams() }) { Text("Retry") }
            }

            // Reached when the current filter leaves nothing, for example Live while liveCount is
            // 0.
            state.filteredStreams.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "No matches", color = AppTextSecondary)
            }

            else -> LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Every card gets the same scheduleNowMs from state, so all times are judged
                // against one instant. The index is the position within the filtered list.
                itemsIndexed(state.filteredStreams) { index, item ->
                    // The card takes taps only for a live match with sources; the first source plays.
                    LiveSportsScheduleCard(
                        item = item,
                        index = index,
                        now = state.scheduleNowMs,
                        onClick = { onOpenLive(item.id, 0) }
                    )
                }
            }
        }
    }
}
