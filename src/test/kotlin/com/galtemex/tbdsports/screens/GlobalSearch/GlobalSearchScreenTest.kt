/*
 * Checks global search over channels from several imported playlists, each served by a local
 * PlaylistServer. The screen first shows its empty-library hint; once both playlists are imported,
 * queries are typed into its single text field and the result rows, empty and too-short messages,
 * and the play callback are checked in turn. The IPTV singletons are reset before and after each
 * test so no playlist leaks between tests.
 */
package com.galtemex.tbdsports.screens.GlobalSearch

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.galtemex.tbdsports.data.iptv.IptvRepository
import com.galtemex.tbdsports.data.iptv.PlaylistServer
import com.galtemex.tbdsports.data.iptv.awaitImport
import com.galtemex.tbdsports.data.iptv.m3u
import com.galtemex.tbdsports.data.iptv.resetIptvSingletons
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GlobalSearchScreenTest {
    @get:Rule val composeRule = createAndroidComposeRule<ComponentActivity>()
    private val server = PlaylistServer()
    /**
     * A getter, so each use reads the singleton as it stands after a reset.
     */
    private val repo get() = IptvRepository.get(RuntimeEnvironment.getApplication())

    @Before fun setUp() = resetIptvSingletons()

    @After fun tearDown() {
        server.stop()
        resetIptvSingletons()
    }

    private fun waitFor(text: String) = composeRule.waitUntil(20_000) {
        // Advances the paused main looper 50 ms per poll so delayed main-thread work can run while
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Clearing first makes each call replace the query instead of appending to it.
     */
    private fun search(text: String) = composeRule.onNode(hasSetTextAction()).run {
        performTextClearance()
        performTextInput(text)
    }

    @Test
    fun searchAcrossPlaylistsShowsMatchesAndHandsTheTappedChannelOn() {
        val played = mutableListOf<Long>()
        composeRule.setContent { GlobalSearchScreen(onBack = {}, onResultPlay = { played += it }) }
        waitFor("Add a playlist to search its channels.")

        runBlocking {
            // awaitImport waits until the channels are stored, so searches see them.
            repo.awaitImport(repo.addPlaylist("First", server.serve("/1.m3u", m3u("Arena One" to "Sports"))).getOrThrow())
            repo.awaitImport(repo.addPlaylist("Second", server.serve("/2.m3u", m3u("Arena Two" to "News", "Other" to "News"))).getOrThrow())
        }
        search("arena")
        waitFor("Arena One")
        // Each result row names its playlist and group joined by " · ".
        waitFor("Second · News")
        composeRule.onNodeWithText("First · Sports").assertExists()
        // "Other" does not contain "arena", so it is filtered out; the lowercase query still
        // matched "Arena".
        assertEquals(0, composeRule.onAllNodesWithText("Other").fetchSemanticsNodes().size)

        search("zzzz")
        waitFor("No channels found.")
        search("a")
        // One character is below the two-character minimum, so no search runs.
        waitFor("Type at least 2 characters to search.")

        search("two")
        waitFor("Arena Two")
        composeRule.onNodeWithText("Arena Two").performClick()
        // onResultPlay hands over channel ids, mapped back to names through the repository.
        assertEquals(listOf("Arena Two"), played.map { runBlocking { repo.getChannel(it)!!.name } })
    }
}
