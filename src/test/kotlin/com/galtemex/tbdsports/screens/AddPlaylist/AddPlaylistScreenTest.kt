/*
 * Compose UI tests drive AddPlaylistScreen end to end against a PlaylistServer and the real
 * IptvRepository. They cover adding by URL or Xtream login, browsing groups, search, saved
 * channels and playing, form errors, and a card's refresh, edit, share and delete actions.
 * Singletons are reset before and after each test, so each one starts with a new repository and
 * database. Waits advance Robolectric's main looper in 50 ms steps inside composeRule.waitUntil,
 * because debounces and posted import work run only as that looper's clock moves.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.galtemex.tbdsports.data.AppErrorMessages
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
class AddPlaylistScreenTest {
    @get:Rule val composeRule = createAndroidComposeRule<ComponentActivity>()
    private val server = PlaylistServer()
    /**
     * Collects the channel ids passed to onPlayChannel.
     */
    private val played = mutableListOf<Long>()
    /**
     * A getter, so that after a reset it returns the current repository and not one built before
     * it.
     */
    private val repo get() = IptvRepository.get(RuntimeEnvironment.getApplication())

    @Before fun setUp() = resetIptvSingletons()

    @After fun tearDown() {
        server.stop()
        resetIptvSingletons()
    }

    private fun show() = composeRule.setContent { AddPlaylistScreen(onBack = {}, onPlayChannel = { played += it }) }

    private fun seen(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * idleFor moves the looper clock forward by ms and runs any tasks that fall due.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the debounces and the background import run until [done]. */
    private fun waitUntil(done: () -> Boolean) = composeRule.waitUntil(20_000) { idle(); done() }
    /**
     * Waits until the text's presence equals shown, so shown = false waits for it to disappear.
     */
    private fun waitFor(text: String, shown: Boolean = true) = waitUntil { seen(text) == shown }

    private fun click(text: String) = composeRule.onNodeWithText(text).performClick()
    /**
     * Scrolls first because Save may sit below the visible part of the form.
     */
    private fun save() = composeRule.onNodeWithText("Save").performScrollTo().performClick()
    private fun type(label: String, value: String) = composeRule.onNodeWithText(label).performTextInput(value)

    @Test
    fun addByUrlThenBrowseFilterSearchSaveAndPlay() {
        // Three channels in two groups, shown as the chips "All (3)", "Sports (2)" and "News (1)".
        val url = server.serve("/list.m3u", m3u("Arena One" to "Sports", "Arena Two" to "Sports", "BBC World" to "News"))
        show()
        click("Add playlist")
        type("Playlist name", "Mine")
        type("M3U/M3U8 URL", url)
        save()
        waitFor("Playlist added")
        // The card shows the channel count once the background import finishes.
        waitFor("3 channels")

        click("Mine")
        waitFor("Sports (2)")
        waitFor("Arena One")
        click("News (1)")
        waitFor("Arena One", shown = false)
        composeRule.onNodeWithText("BBC World").assertExists()

        click("All (3)")
        // "two" must match "Arena Two" although the case differs.
        type("Search channels", "two")
        waitFor("Arena One", shown = false)
        composeRule.onNodeWithContentDescription("Save Arena Two").performClick()
        // The content description switches from Save to Unsave once the channel is stored as
        // saved.
        waitUntil { composeRule.onAllNodesWithContentDescription("Unsave Arena Two").fetchSemanticsNodes().isNotEmpty() }
        click("Saved")
        // Clearing the search on the Saved tab, then advancing the clock 600 ms, lets the cleared
        // query apply. Only the saved channel remains.
        composeRule.onNodeWithText("two").performTextClearance()
        idle(600)
        waitFor("Arena Two")
        assertEquals(false to false, seen("Arena One") to seen("BBC World"))
        click("Arena Two")
        // played holds channel ids, which are looked up through the repository to get names.
        assertEquals(listOf("Arena Two"), played.map { runBlocking { repo.getChannel(it)!!.name } })

        // Back closes the playlist first.
        composeRule.onNodeWithContentDescription("Back").performClick()
        waitFor("3 channels")
    }

    @Test
    fun addByXtreamLogin() {
        server.bodies["/get.php?username=joe&password=pw&type=m3u_plus&output=ts"] = m3u("Film One" to "Movies")
        show()
        click("Add playlist")
        click("Xtream")
        type("Server", server.host)
        type("Username", "joe")
        type("Password", "pw")
        save()
        waitFor("joe @ http://${server.host}")
        waitFor("1 channels")
    }

    @Test
    fun missingOrBadSourceShowsItsErrorAndKeepsTheForm() {
        show()
        click("Add playlist")
        // Saving an empty form shows the URL error. An HTML page then fails M3U validation, the
        // form stays open and nothing is stored.
        save()
        waitFor(AppErrorMessages.ENTER_URL)
        type("M3U/M3U8 URL", server.serve("/page.html", "<html><body>Sign in</body></html>"))
        save()
        waitFor(AppErrorMessages.INVALID_M3U)
        composeRule.onNodeWithText("Save").assertExists()
        assertEquals(emptyList<Any>(), repo.playlists.value)
    }

    @Test
    fun playlistCardRefreshesEditsSharesAndDeletesAfterConfirm() {
        val url = server.serve("/gone.m3u", m3u("Only One" to "News"))
        // The playlist is added and fully imported through the repository before the screen opens.
        runBlocking { repo.awaitImport(repo.addPlaylist("Gone", url).getOrThrow()) }
        show()
        waitFor("Gone")
        // A second channel is served so that Refresh reports 2.
        server.bodies["/gone.m3u"] = m3u("Only One" to "News", "Only Two" to "News")
        composeRule.onNodeWithContentDescription("Refresh").performClick()
        waitFor("Playlist refreshed · 2 channels")

        composeRule.onNodeWithContentDescription("Edit").performClick()
        // The edit form is prefilled with the old URL, which is cleared before the new one is
        // typed.
        composeRule.onNodeWithText(url).performTextClearance()
        val moved = server.serve("/moved.m3u", m3u("Moved" to "News"))
        type("M3U/M3U8 URL", moved)
        save()
        waitFor("Playlist updated · 1 channels")

        composeRule.onNodeWithContentDescription("Share").performClick()
        // The started intent wraps the send intent in EXTRA_INTENT; it must carry ACTION_SEND and
        // the current URL.
        val shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to moved, shared.action to shared.getStringExtra(Intent.EXTRA_TEXT))

        // Cancel keeps the playlist; the second Delete is confirmed and removes it from the screen
        // and the repository.
        composeRule.onNodeWithContentDescription("Delete").performClick()
        click("Cancel")
        composeRule.onNodeWithContentDescription("Delete").performClick()
        click("Confirm delete")
        waitFor("Playlist deleted")
        waitFor("Gone", shown = false)
        assertEquals(emptyList<Any>(), repo.playlists.value)
    }
}
