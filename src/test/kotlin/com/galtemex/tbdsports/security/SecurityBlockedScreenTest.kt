/*
 * Renders the blocked-app screen for a given threat and checks its texts, the two-step uninstall,
 * and the close callback. A resolver entry is registered for the uninstall intent first so
 * Robolectric has an activity to handle it, and the started intent is then read back from the
 * shadow activity.
 */
package com.galtemex.tbdsports.security

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityBlockedScreenTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun blockedAppIsShownAndItsUninstallAsksAndroidToRemoveIt() {
        // The package URI form the screen must use to ask for removal.
        val uninstall = Intent(Intent.ACTION_DELETE, Uri.fromParts("package", "com.termux", null))
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(
            uninstall,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Uninstaller" } }
        )
        val threat = SecurityThreat(
            type = SecurityThreatType.BLOCKED_APP,
            title = "Blocked apps detected",
            message = "Please uninstall the apps below to use TBDSports.",
            hint = "Then reopen the app.",
            blockedApps = listOf(BlockedThreatApp("com.termux", "Termux"))
        )
        var closed = false
        rule.setContent {
            SecurityBlockedScreen(threat = threat, onClose = { closed = true }, activity = rule.activity)
        }

        // Each blocked app shows both its label and its package name.
        listOf(threat.title, threat.message, threat.hint, "Termux", "com.termux").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // The first tap only opens a confirm dialog.
        rule.onNodeWithText("Uninstall").performClick()
        rule.onNodeWithText("Uninstall this app? TBDSports can be used once it is removed.").assertExists()
        // Two nodes read "Uninstall" now; restricting to the dialog picks the confirm button.
        rule.onNode(hasText("Uninstall") and hasAnyAncestor(isDialog())).performClick()

        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, started.action)
        assertEquals("package:com.termux", started.dataString)

        // Close App runs onClose instead of finishing the activity itself.
        rule.onNodeWithText("Close App").performClick()
        assertTrue(closed)
    }
}
