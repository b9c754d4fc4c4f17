/*
 * Serves a schedule through RemoteConfigServer and checks how the live sports screen sorts matches
 * into live and upcoming tabs by kickoff time. It waits for the served notice to know the config
 * has arrived, then checks tab counts, tapping and filtering.
 */
package com.galtemex.tbdsports.screens.LiveSports

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galtemex.tbdsports.data.livesports.RemoteConfigServer
import com.galtemex.tbdsports.data.livesports.match
import com.galtemex.tbdsports.data.livesports.streams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveSportsScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val server = RemoteConfigServer()

    @After
    fun stop() = server.close()

    @Test
    fun theServedScheduleShowsAndALiveMatchOpensItsFirstSource() {
        // Kickoff one minute ago makes City vs United live; one hour ahead makes Lakers vs Celtics
        // upcoming.
        val now = System.currentTimeMillis()
        server.parameters = mapOf(
            "live_notice" to "Derby day",
            "live_streams" to streams(
                match("city-united", "City vs United", kickoffAtMs = now - 60_000),
                match("lakers-celtics", "Lakers vs Celtics", kickoffAtMs = now + 3_600_000),
            ),
        )
        val opened = mutableListOf<Pair<String, Int>>()

        rule.setContent { LiveSportsScreen(onBack = {}, onOpenLive = { id, source -> opened += id to source }) }
        // The notice shows only once the served config is loaded.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Derby day").fetchSemanticsNodes().isNotEmpty() }

        // Each tab label carries its match count: 1 live, 1 upcoming, 2 in all.
        rule.onNodeWithText("Live (1)").assertIsDisplayed()
        rule.onNodeWithText("Upcoming (1)").assertIsDisplayed()
        rule.onNodeWithText("All (2)").assertIsDisplayed()
        // Tapping the upcoming match opens nothing, so only the live one is recorded, with source
        // index 0.
        rule.onNodeWithText("Lakers").performClick()
        rule.onNodeWithText("City").performClick()
        assertEquals(listOf("city-united" to 0), opened)

        // The Upcoming tab hides the live match.
        rule.onNodeWithText("Upcoming (1)").performClick()
        rule.onNodeWithText("Lakers").assertIsDisplayed()
        rule.onNodeWithText("City").assertDoesNotExist()
    }
}
