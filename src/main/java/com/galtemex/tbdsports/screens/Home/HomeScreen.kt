/*
 * Builds the home screen: a title row with search and settings, an optional app-update banner, and
 * a swipeable pager of hero cards. Each card maps its action to one of the navigation callbacks.
 * HomeViewModel supplies the update state and decides whether the banner shows. The callbacks
 * default to no-ops, so HomeScreenLambdas can call it with no arguments.
 */
package com.galtemex.tbdsports.screens.Home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.AppUpdateBanner
import com.galtemex.tbdsports.ui.RequestLiveMatchNotificationPermission
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.theme.AppAddPlaylistGreen
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppTextSecondary
import com.galtemex.tbdsports.ui.theme.AppBackground

/**
 * Top-level, so the list is built once and shared by every composition. List order is page order,
 * and the pager's page count is the list size (three).
 */
private val heroSlides = listOf(
    HomeHeroSlide(
        badge = "LIVE", showLiveDot = true, title = "Live sports",
        subtitle = "Today's matches, live and upcoming", ctaLabel = "Watch live",
        action = HomeHeroAction.LiveSports, gradientTop = Color(0xFF3A0D0D),
        gradientBottom = Color(0xFF120606), accentColor = AppRed, glowColor = AppRed,
    ),
    HomeHeroSlide(
        badge = "IPTV", showLiveDot = false, title = "Your playlists",
        subtitle = "Add an M3U link, an Xtream login or a file", ctaLabel = "Add playlist",
        action = HomeHeroAction.AddPlaylist, gradientTop = Color(0xFF0D2A1A),
        gradientBottom = Color(0xFF06120B), accentColor = AppAddPlaylistGreen, glowColor = AppAddPlaylistGreen,
    ),
    HomeHeroSlide(
        badge = "SEARCH", showLiveDot = false, title = "Find a channel",
        subtitle = "Search across all your playlists", ctaLabel = "Search",
        action = HomeHeroAction.Search, gradientTop = Color(0xFF1A1A2E),
        gradientBottom = Color(0xFF0A0A14), accentColor = Color(0xFF5C7CFA), glowColor = Color(0xFF5C7CFA),
    ),
)

@Composable
fun HomeScreen(
    onAddPlaylist: () -> Unit = {},
    onSettings: () -> Unit = {},
    onLiveSports: () -> Unit = {},
    onGlobalSearch: () -> Unit = {},
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so it survives
    // recomposition.
    val viewModel: HomeViewModel = viewModel()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Called on every composition of the home screen, before any layout.
    RequestLiveMatchNotificationPermission()

    // The background comes before appScreenInsets, so it fills the full screen. The 16dp padding
    // then applies inside the insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppBackground)
            .appScreenInsets()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take the leftover width, which pushes both icons to the
            // right edge.
            Text(
                text = stringResource(R.string.app_name),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onGlobalSearch) {
                Icon(Icons.Default.Search, contentDescription = "Search", tint = Color.White)
            }
            IconButton(onClick = onSettings) {
                Icon(Icons.Default.Settings, contentDescription = "Settings", tint = Color.White)
            }
        }

        // The local val lets the null check smart-cast update for the banner call.
        val update = state.appUpdate
        // The banner needs both a non-null update and the view model's verdict on the whole state.
        if (update != null && viewModel.shouldShowAppUpdate(state)) {
            AppUpdateBanner(
                update = update,
                onDismiss = viewModel::dismissAppUpdate,
                onUpdate = viewModel::openAppUpdateScreen,
            )
        }

        // The count lambda gives three pages, and the state is remembered across recompositions.
        val pagerState = rememberPagerState { heroSlides.size }
        HorizontalPager(state = pagerState, pageSpacing = 12.dp) { page ->
            val slide = heroSlides[page]
            // Each action maps to exactly one callback. Search reuses onGlobalSearch, the same
            // target as the top-bar search icon.
            HomeHeroCard(slide) {
                when (slide.action) {
                    HomeHeroAction.LiveSports -> onLiveSports()
                    HomeHeroAction.AddPlaylist -> onAddPlaylist()
                    HomeHeroAction.Search -> onGlobalSearch()
                }
            }
        }
    }
}

/**
 * Each card has a fixed height of 220dp. Clipping before the background gives the gradient rounded
 * corners, and the padding after them insets only the text and button.
 */
@Composable
private fun HomeHeroCard(slide: HomeHeroSlide, onAction: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(220.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Brush.verticalGradient(listOf(slide.gradientTop, slide.gradientBottom)))
            .padding(20.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Of the three slides, only the LIVE slide shows the 8dp dot before its badge.
                if (slide.showLiveDot) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(slide.accentColor))
                    Spacer(Modifier.size(6.dp))
                }
                Text(slide.badge, color = slide.accentColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Text(slide.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(slide.subtitle, color = AppTextSecondary, fontSize = 14.sp)
            Spacer(Modifier.height(4.dp))
            // The button is tinted with the slide's accent color so it matches the badge.
            Button(
                onClick = onAction,
                colors = ButtonDefaults.buttonColors(containerColor = slide.accentColor),
            ) {
                Text(slide.ctaLabel, color = Color.White)
            }
        }
    }
}
