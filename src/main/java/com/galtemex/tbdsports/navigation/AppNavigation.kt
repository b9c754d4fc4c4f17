/*
 * Hosts the app's screen graph in a NavHost and sends each play request made here through an ad
 * gate before the player activity starts. Screens receive lambdas that push named routes or pop
 * the back stack. Channel picks, live-sport picks and pending live stream ids from
 * AppUiCoordinator all go through requestPlay. When AdLockStore says an ad is due, the route is
 * parked in pendingPlayRoute and SupportAdDialog appears. Only a RESULT_OK from the sponsor ad
 * marks it done and opens the parked route; any other result shows AdNotCompletedDialog, which can
 * relaunch the ad or drop the route.
 */
package com.galtemex.tbdsports.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galtemex.tbdsports.TBDPlayer.PlayerActivityIntent
import com.galtemex.tbdsports.TBDPlayer.findTbdActivity
import com.galtemex.tbdsports.ads.AdLockStore
import com.galtemex.tbdsports.ads.AdNotCompletedDialog
import com.galtemex.tbdsports.ads.SponsorAdContract
import com.galtemex.tbdsports.ads.SupportAdDialog
import com.galtemex.tbdsports.screens.AddPlaylist.AddPlaylistScreen
import com.galtemex.tbdsports.screens.GlobalSearch.GlobalSearchScreen
import com.galtemex.tbdsports.screens.Home.HomeScreen
import com.galtemex.tbdsports.screens.LiveSports.LiveSportsScreen
import com.galtemex.tbdsports.screens.Settings.CopyrightScreen
import com.galtemex.tbdsports.screens.Settings.SettingsScreen
import com.galtemex.tbdsports.ui.AppUiCoordinator
import com.galtemex.tbdsports.ui.theme.AppBackground

@Composable
fun AppNavigation(
    modifier: Modifier = Modifier
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // Nullable; when null, openPlayerDirect still starts the player but skips the transition
    // override.
    val activity = context.findTbdActivity()
    val pendingLiveStreamId by AppUiCoordinator.pendingLiveStreamId.collectAsStateWithLifecycle()
    // Holds the player route waiting on the ad, shared by requestPlay, the launcher callback and
    // both dialogs.
    val pendingPlayRoute = remember { mutableStateOf<String?>(null) }
    val showAdNotCompleted = remember { mutableStateOf(false) }
    val showSupportAdDialog = remember { mutableStateOf(false) }
    val supportAdLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val route = pendingPlayRoute.value
        // The route was read before this branch because success clears pendingPlayRoute; a null
        // route still marks the ad completed but opens nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            // Recorded before opening the player, so the next needsAd check reflects this
            // completion as AdLockStore decides.
            AdLockStore.markAdCompleted(context)
            pendingPlayRoute.value = null
            showAdNotCompleted.value = false
            if (route != null) {
                openPlayerDirect(context, activity, route)
            }
        } else {
            // Any non-OK result, such as backing out of the ad, leaves the route parked so the
            // retry dialog can relaunch it.
            showAdNotCompleted.value = true
        }
    }

    // Plays right away unless an ad is due; otherwise keeps the route and asks for the support ad first.
    fun requestPlay(route: String) {
        if (!AdLockStore.needsAd(context)) {
            openPlayerDirect(context, activity, route)
            return
        }
        pendingPlayRoute.value = route
        // Clears a leftover retry dialog so only the support dialog is visible for the new
        // request.
        showAdNotCompleted.value = false
        showSupportAdDialog.value = true
    }

    // For example, channel 42 becomes AppRoutes.tbdPlayerChannel(42) and then passes through the
    // same ad gate as live streams.
    val playChannel: (Long) -> Unit = { channelId ->
        requestPlay(AppRoutes.tbdPlayerChannel(channelId))
    }
    val openAddPlaylist: () -> Unit = { navController.navigate("add_playlist") }
    val openSettings: () -> Unit = { navController.navigate("settings") }
    val openCopyright: () -> Unit = { navController.navigate("copyright") }
    val openLiveSports: () -> Unit = { navController.navigate("live_sports") }
    val openGlobalSearch: () -> Unit = { navController.navigate("global_search") }
    // runCatching swallows exceptions from startActivity, such as no app being able to view the
    // URL, so a link tap does not crash the composition.
    val openUrl: (String) -> Unit = { url ->
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        }
    }
    // Keyed on the id, so each new pending id reruns the effect; consuming it before requestPlay
    // keeps one id from starting playback twice, and null ids return early.
    LaunchedEffect(pendingLiveStreamId) {
        val id = pendingLiveStreamId ?: return@LaunchedEffect
        AppUiCoordinator.consumePendingLiveStreamId()
        requestPlay(AppRoutes.tbdPlayerLive(id))
    }
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // All transitions are None, so screens swap instantly; the route strings here must match
        // those pushed by the open lambdas above.
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier
                .fillMaxSize()
                .background(AppBackground),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None }
        ) {
            composable(route = "home") {
                HomeScreen(
                    onAddPlaylist = openAddPlaylist,
                    onSettings = openSettings,
                    onLiveSports = openLiveSports,
                    onGlobalSearch = openGlobalSearch
                )
            }
            composable(route = "global_search") {
                GlobalSearchScreen(
                    onBack = { navController.popBackStack() },
                    onResultPlay = playChannel
                )
            }
            composable(route = "settings") {
                SettingsScreen(
                    onBack = { navController.popBackStack() },
                    onCopyright = openCopyright
                )
            }
            composable(route = "copyright") {
                CopyrightScreen(
                    onBack = { navController.popBackStack() }
                )
            }
            composable(route = "add_playlist") {
                AddPlaylistScreen(
                    onBack = { navController.popBackStack() },
                    onPlayChannel = playChannel
                )
            }
            composable(route = "live_sports") {
                // Live picks carry a source index, unlike the pending-id path above, which passes
                // only the stream id.
                LiveSportsScreen(
                    onBack = { navController.popBackStack() },
                    onOpenLive = { streamId, sourceIndex ->
                        requestPlay(AppRoutes.tbdPlayerLive(streamId, sourceIndex))
                    }
                )
            }
        }
        // Confirm hides this dialog before launching the ad; dismiss drops the parked route, so
        // nothing plays.
        if (showSupportAdDialog.value) {
            SupportAdDialog(
                onConfirm = {
                    showSupportAdDialog.value = false
                    supportAdLauncher.launch(
                        SponsorAdContract.createIntent(context)
                    )
                },
                onDismiss = {
                    showSupportAdDialog.value = false
                    pendingPlayRoute.value = null
                },
                onOpenLink = { url -> openUrl(url) }
            )
        }
        // Confirm relaunches the ad only while a route is still parked; otherwise it just closes.
        if (showAdNotCompleted.value) {
            AdNotCompletedDialog(
                onConfirm = {
                    showAdNotCompleted.value = false
                    if (pendingPlayRoute.value != null) {
                        supportAdLauncher.launch(
                            SponsorAdContract.createIntent(context)
                        )
                    }
                },
                onDismiss = {
                    showAdNotCompleted.value = false
                    pendingPlayRoute.value = null
                }
            )
        }
    }
}

private fun openPlayerDirect(context: Context, activity: Activity?, route: String) {
    // fromRoute returning null means the route could not be mapped, and nothing is started.
    val intent = PlayerActivityIntent.fromRoute(context, route)
    if (intent != null) {
        context.startActivity(intent)
        // Zero animations keep the jump to the player as instant as the in-app screen changes.
        activity?.overridePendingTransition(0, 0)
    }
}
