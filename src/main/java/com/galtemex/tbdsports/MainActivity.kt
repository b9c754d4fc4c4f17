/*
 * Hosts the app's single Compose screen, switches the base context through AppLocale, and sends
 * live-match notification intents to AppUiCoordinator both at creation and on new intents. Inside
 * setContent, SecurityGateViewModel's threat and initialCheckComplete flows decide which stacked
 * layers show. Navigation and the update overlay show only after the first check passes with no
 * threat. The splash shows while the minimum time or the first check is pending. A block screen
 * covers everything whenever a threat exists. The security check is re-run on every resume.
 */
package com.galtemex.tbdsports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galtemex.tbdsports.navigation.AppNavigation
import com.galtemex.tbdsports.notifications.LiveMatchNotificationHelper
import com.galtemex.tbdsports.screens.AppUpdate.AppUpdateOverlay
import com.galtemex.tbdsports.security.SecurityBlockedScreen
import com.galtemex.tbdsports.security.SecurityGateViewModel
import com.galtemex.tbdsports.ui.AppSystemBars
import com.galtemex.tbdsports.ui.AppUiCoordinator
import com.galtemex.tbdsports.ui.splash.SplashScreen
import com.galtemex.tbdsports.ui.theme.TBDSportsTheme
import com.galtemex.tbdsports.util.AppLocale
import kotlinx.coroutines.delay

/** Minimum time to show splash after cold start. */
private const val SPLASH_MIN_DURATION_MS = 2_200L

class MainActivity : ComponentActivity() {
    /**
     * Acts only on the live-match action and hands on a trimmed stream id, so "  abc " becomes
     * "abc"; a missing or whitespace-only id is ignored.
     */
    private fun handleNotificationIntent(intent: Intent?) {
        if (intent?.action != LiveMatchNotificationHelper.ACTION_OPEN_LIVE_MATCH) return
        val streamId = intent.getStringExtra(LiveMatchNotificationHelper.EXTRA_STREAM_ID)?.trim().orEmpty()
        if (streamId.isNotBlank()) {
            AppUiCoordinator.openLiveStreamFromNotification(streamId)
        }
    }

    /**
     * Makes the same action and id checks as handleNotificationIntent without trimming; its result
     * decides whether the splash starts hidden.
     */
    private fun openedFromLiveMatchNotification(intent: Intent?): Boolean =
        intent?.action == LiveMatchNotificationHelper.ACTION_OPEN_LIVE_MATCH &&
            !intent.getStringExtra(LiveMatchNotificationHelper.EXTRA_STREAM_ID).isNullOrBlank()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handles the launch intent before any UI is set; intents arriving while the activity
        // already exists come through onNewIntent instead.
        handleNotificationIntent(intent)
        enableEdgeToEdge()
        AppSystemBars.applyDefault(window, window.decorView)
        setContent {
            TBDSportsTheme {
                val insets = WindowInsets.safeDrawing
                val viewModel: SecurityGateViewModel = viewModel()
                val threat by viewModel.threat.collectAsStateWithLifecycle()
                val initialCheckComplete by viewModel.initialCheckComplete.collectAsStateWithLifecycle()
                // False until the first check finishes and false whenever a threat is present, so
                // AppNavigation leaves composition as soon as a threat appears.
                val showMainContent = initialCheckComplete && threat == null
                // rememberSaveable keeps this flag across configuration changes, so a splash
                // already dismissed stays hidden; a launch from a live-match notification starts
                // with it hidden.
                var splashVisible by rememberSaveable { mutableStateOf(!openedFromLiveMatchNotification(intent)) }

                // Keyed on Unit, so it starts once when this content enters composition and clears
                // the flag after 2,200 ms.
                LaunchedEffect(Unit) {
                    delay(SPLASH_MIN_DURATION_MS)
                    splashVisible = false
                }

                // Calls recheck each time the lifecycle reaches RESUMED; nothing needs undoing on
                // pause.
                LifecycleResumeEffect(Unit) {
                    viewModel.recheck()
                    onPauseOrDispose {}
                }

                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (showMainContent) {
                        AppNavigation(modifier = Modifier.fillMaxSize())
                        AppUpdateOverlay(
                            modifier = Modifier
                                .fillMaxSize()
                                .zIndex(300f)
                        )
                    }

                    // Needs both the minimum time and the first check to finish, so a check ending
                    // at 800 ms still leaves the splash until 2,200 ms; a threat hides it at once.
                    // zIndex 400 keeps it above the update overlay at 300.
                    AnimatedVisibility(
                        visible = (splashVisible || !initialCheckComplete) && threat == null,
                        modifier = Modifier
                            .fillMaxSize()
                            .zIndex(400f),
                        exit = fadeOut(animationSpec = tween(durationMillis = 450))
                    ) {
                        SplashScreen()
                    }

                    // The blocked screen at zIndex 500 covers every other layer, and both Back and
                    // close call finishAffinity rather than navigating.
                    threat?.let { detected ->
                        BackHandler {
                            finishAffinity()
                        }
                        SecurityBlockedScreen(
                            threat = detected,
                            onClose = { finishAffinity() },
                            activity = this@MainActivity,
                            modifier = Modifier
                                .fillMaxSize()
                                .zIndex(500f)
                        )
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent return this one instead of the
        // launch intent.
        setIntent(intent)
        handleNotificationIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the default system bar styling on every resume, not only at creation.
        AppSystemBars.applyDefault(window, window.decorView)
    }
}
