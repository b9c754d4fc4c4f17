/*
 * Robolectric Compose tests for the ad gate in AppNavigation. Opening a stream through
 * AppUiCoordinator shows a "Support TBD Sports" prompt, Continue starts SponsorAdActivity, and the
 * result fed back decides whether TBDPlayerActivity starts. Started intents are drained from the
 * activity's shadow, and the sponsor result is injected with receiveResult. After a completed ad,
 * AdLockStore stops asking for one, so the next stream skips the prompt.
 */
package com.galtemex.tbdsports.navigation

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galtemex.tbdsports.TBDPlayer.TBDPlayerActivity
import com.galtemex.tbdsports.ads.AdLockStore
import com.galtemex.tbdsports.ads.SponsorAdActivity
import com.galtemex.tbdsports.ui.AppUiCoordinator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppNavigationAdGateTest {

    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    private val activity get() = composeRule.activity

    private fun play(streamId: String) {
        // Streams are opened the way a notification tap opens them, then Compose is allowed to
        // settle.
        AppUiCoordinator.openLiveStreamFromNotification(streamId)
        composeRule.waitForIdle()
    }

    private fun waitForText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The intents the app started since the last call, sponsor pages and the player among them. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    private fun answerSponsorPage(resultCode: Int) {
        // The latest sponsor intent gets the result code, delivered on the UI thread as if the
        // sponsor page had finished.
        val sponsor = started().last { it.component?.className == SponsorAdActivity::class.java.name }
        composeRule.runOnUiThread { shadowOf(activity).receiveResult(sponsor, resultCode, null) }
        composeRule.waitForIdle()
    }

    @Test
    fun aCompletedAdOpensThePlayerAndNoAdIsAskedWhileTheLockHolds() {
        composeRule.setContent { AppNavigation() }
        play("match-1")
        waitForText("Support TBD Sports")
        composeRule.onNodeWithText("Continue").performScrollTo().performClick()
        answerSponsorPage(Activity.RESULT_OK)

        // answerSponsorPage already drained the sponsor intent, so the only new start must be the
        // player.
        assertFalse(AdLockStore.needsAd(activity))
        val player = started().single()
        assertEquals(TBDPlayerActivity::class.java.name, player.component?.className)
        // While the lock holds, a second stream skips the prompt and goes straight to the player.
        play("match-2")
        composeRule.onNodeWithText("Support TBD Sports").assertDoesNotExist()
        assertEquals(TBDPlayerActivity::class.java.name, started().single().component?.className)
    }

    @Test
    fun anAdLeftEarlyCanBeWatchedAgainOrCancelledAndNotNowPlaysNothing() {
        composeRule.setContent { AppNavigation() }
        play("match-1")
        // "Not now" closes the prompt and starts nothing.
        composeRule.onNodeWithText("Not now").performScrollTo().performClick()
        composeRule.onNodeWithText("Support TBD Sports").assertDoesNotExist()

        play("match-2")
        composeRule.onNodeWithText("Continue").performScrollTo().performClick()
        // A cancelled ad brings up "Ad not completed". "Watch again" starts the sponsor page
        // again, and the second cancel is then dismissed with Cancel.
        answerSponsorPage(Activity.RESULT_CANCELED)
        waitForText("Ad not completed")
        composeRule.onNodeWithText("Watch again").performClick()
        answerSponsorPage(Activity.RESULT_CANCELED)
        composeRule.onNodeWithText("Cancel").performClick()

        composeRule.onNodeWithText("Ad not completed").assertDoesNotExist()
        // An ad is still required, and no player start was queued since the last drain.
        assertTrue(AdLockStore.needsAd(activity))
        assertTrue(started().none { it.component?.className == TBDPlayerActivity::class.java.name })
    }
}
