/*
 * Drives the launcher activity under Robolectric and checks what Compose draws. It covers a cold
 * start with the splash, then home and each screen home opens. It also covers the live match deep
 * link that starts the player, and the blocked screen shown when a proxy is set. Every activity is
 * started through launch(), which records its scenario so clear() can close it. clear() also
 * resets the IPTV singletons and the system properties the tests set. Before each test, the remote
 * config URL property is pointed at a local port, so no test reaches a real config server.
 */
package com.galtemex.tbdsports

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.galtemex.tbdsports.TBDPlayer.PlayerActivityIntent
import com.galtemex.tbdsports.ads.AdLockStore
import com.galtemex.tbdsports.data.iptv.resetIptvSingletons
import com.galtemex.tbdsports.ui.AppUiCoordinator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun noConfigServer() {
        // Set before each test, because clear() removes it after every test.
        System.setProperty("remote.config.url", "http://127.0.0.1:1/remote_config.json")
    }

    /**
     * Every scenario a test launched, closed in clear() so no activity outlives its test.
     */
    private val scenarios = mutableListOf<ActivityScenario<Activity>>()

    @After
    fun clear() {
        scenarios.forEach { it.close() }
        // Gives the next test an empty IPTV state.
        resetIptvSingletons()
        System.clearProperty("remote.config.url")
        // Only the proxy test sets this. Clearing it keeps later tests from seeing a proxy.
        System.clearProperty("http.proxyHost")
    }

    /**
     * Defaults to the package's launcher intent. The !! fails the test at once if no launcher
     * activity is declared.
     */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) =
        ActivityScenario.launch<Activity>(intent).also { scenarios += it }

    private fun texts() = screenTexts(compose)

    @Test
    fun coldStartShowsTheSplashThenHomeAndEachHomeActionOpensItsScreen() {
        // With the clock paused, the splash text must still show at 500 ms and be gone by 3,500 ms
        // (500 + 3,000).
        compose.mainClock.autoAdvance = false
        launch()
        compose.mainClock.advanceTimeBy(500)
        assertTrue(texts().toString(), "Live sports and IPTV" in texts())
        compose.mainClock.advanceTimeBy(3_000)
        // Auto-advance is turned back on so the clicks and navigation below settle without manual
        // clock steps.
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Watch live").assertExists()
        assertFalse("Live sports and IPTV" in texts())

        compose.onNodeWithText("Watch live").performClick()
        compose.onNodeWithText("Live Sports").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Settings").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("Search").performClick()
        compose.onNodeWithText("Search all channels...").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        // Add playlist is not in view at first. Swiping left on the scrollable row that holds
        // Watch live brings it in.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Watch live"))).performTouchInput { swipeLeft() }
        compose.onNodeWithText("Add playlist").performClick()
        compose.onNodeWithText("Playlists").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        // Back from Playlists returns to home with the row still showing Add playlist.
        compose.onNodeWithText("Add playlist").assertExists()
    }

    @Test
    fun liveMatchIntentSkipsTheSplashAndPlaysThatStream() {
        // A completed ad keeps the ad gate from standing between the intent and the player.
        AdLockStore.markAdCompleted(app)
        launch(
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                .setAction("com.galtemex.tbdsports.OPEN_LIVE_MATCH")
                .putExtra("live_match_stream_id", "city-united")
        )
        val started = mutableListOf<Intent>()
        // nextStartedActivity removes each intent it returns, so every poll drains the queue into
        // started. The wait ends once any intent carries a source id.
        compose.waitUntil(10_000) {
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { started += it }
            started.any { it.hasExtra(PlayerActivityIntent.EXTRA_SOURCE_ID) }
        }
        // The stream is asked for as soon as the first security check is done, before the splash's
        // minimum time, and the splash is gone.
        println("clock at play request: ${compose.mainClock.currentTime}")
        assertFalse(texts().toString(), "Live sports and IPTV" in texts())
        // single also checks that the player was started exactly once.
        val player = started.single { it.hasExtra(PlayerActivityIntent.EXTRA_SOURCE_ID) }
        assertEquals("city-united", player.getStringExtra(PlayerActivityIntent.EXTRA_SOURCE_ID))
    }

    @Test
    fun aBlankLiveMatchIdAsksForNothing() {
        launch(
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                .setAction("com.galtemex.tbdsports.OPEN_LIVE_MATCH")
                .putExtra("live_match_stream_id", "  ")
        )
        // A whitespace-only id leaves no pending live stream.
        assertNull(AppUiCoordinator.pendingLiveStreamId.value)
    }

    @Test
    fun aThreatFoundByTheGateReplacesTheContentWithTheBlockedScreen() {
        // Set before launch so the gate sees a proxy host. clear() removes it.
        System.setProperty("http.proxyHost", "127.0.0.1")
        launch()
        // Moves past the splash time. The gate's blocked screen takes the place of home, so Watch
        // live never appears.
        compose.mainClock.advanceTimeBy(3_000)
        compose.onNodeWithText("Proxy detected").assertExists()
        assertFalse("Watch live" in texts())
    }
}
