/*
 * Checks that every button in the two ad gate dialogs calls the callback it is wired to. One
 * composition shows SupportAdDialog until a state flag switches it to AdNotCompletedDialog. Each
 * callback appends a tag, so the final list shows both which callbacks ran and their order.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galtemex.tbdsports.data.settings.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdGateDialogsTest {

    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun eachDialogButtonReachesItsCallback() {
        val calls = mutableListOf<String>()
        // Snapshot state, so setting it recomposes the content into the second dialog.
        var notCompleted by mutableStateOf(false)
        composeRule.setContent {
            if (notCompleted) {
                AdNotCompletedDialog(onConfirm = { calls += "again" }, onDismiss = { calls += "cancel" })
            } else {
                SupportAdDialog(
                    onConfirm = { calls += "continue" },
                    onDismiss = { calls += "not now" },
                    onOpenLink = { calls += it }
                )
            }
        }
        // Each button is scrolled into view before it is clicked, so buttons below the visible
        // area can still be reached.
        listOf("Telegram", "Website", "Not now", "Continue").forEach {
            composeRule.onNodeWithText(it).performScrollTo().performClick()
        }
        notCompleted = true
        composeRule.onNodeWithText("Ad not completed").assertExists()
        composeRule.onNodeWithText("Watch again").performClick()
        composeRule.onNodeWithText("Cancel").performClick()

        // The two link buttons pass their URL constants through onOpenLink instead of a fixed tag.
        assertEquals(
            listOf(AppInfo.TELEGRAM_URL, AppInfo.WEBSITE_URL, "not now", "continue", "again", "cancel"),
            calls
        )
    }
}
