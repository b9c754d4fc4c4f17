/*
 * Checks that the splash screen shows its tagline and the installed version with a "v" prefix.
 */
package com.galtemex.tbdsports.ui.splash

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun showsTaglineAndInstalledVersion() {
        rule.setContent { SplashScreen() }

        rule.onNodeWithText("Live sports and IPTV").assertExists()
        // The version shown is the installed versionName, 1.0.
        rule.onNodeWithText("v1.0").assertExists()
    }
}
