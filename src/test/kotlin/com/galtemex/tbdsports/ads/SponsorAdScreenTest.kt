/*
 * Checks SponsorAdScreen's countdown and what leaving it reports, with the Compose clock paused
 * and advanced by hand. It also checks the result code SponsorAdActivity sets when left early. The
 * screen is given a local URL, so only its timing and callbacks are tested. outcomes collects the
 * callbacks in the order they run.
 */
package com.galtemex.tbdsports.ads

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SponsorAdScreenTest {

    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    private val outcomes = mutableListOf<String>()

    private fun showScreen(watchSeconds: Int) {
        // Paused before setContent so the countdown starts at zero and moves only when the test
        // advances it.
        composeRule.mainClock.autoAdvance = false
        composeRule.setContent {
            SponsorAdScreen(
                url = "http://127.0.0.1:1/sponsor.html",
                watchSeconds = watchSeconds,
                onCompleted = { outcomes += "completed" },
                onExitIncomplete = { outcomes += "incomplete" }
            )
        }
    }

    @Test
    fun theCountdownCompletesOnceAfterWatchSeconds() {
        showScreen(watchSeconds = 3)
        // After 1.1 s of a 3 s countdown the label shows 2 s left. At 3.1 s it reads Closing now,
        // yet no callback has run.
        composeRule.mainClock.advanceTimeBy(1_100)
        composeRule.onNodeWithText("Closing in 2 s…").assertExists()
        composeRule.mainClock.advanceTimeBy(2_000)
        composeRule.onNodeWithText("Closing now…").assertExists()
        assertTrue(outcomes.isEmpty())

        // Half a second later, a back press finds the countdown finished. Completion is reported
        // once and no incomplete result is added.
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        composeRule.waitForIdle()
        assertEquals(listOf("completed"), outcomes)
    }

    @Test
    fun leavingBeforeTheEndIsReportedAsIncompleteAndNeverCompletes() {
        showScreen(watchSeconds = 3)
        composeRule.mainClock.advanceTimeBy(1_000)
        // Back after 1 s of 3. Advancing 5 s more shows the countdown does not complete
        // afterwards.
        composeRule.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        composeRule.mainClock.advanceTimeBy(5_000)
        assertEquals(listOf("incomplete"), outcomes)
    }

    @Test
    fun theSponsorActivityLeftEarlyFinishesWithoutOk() {
        // setup() takes the activity through create, start and resume before back is pressed.
        val activity = Robolectric.buildActivity(SponsorAdActivity::class.java).setup().get()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
