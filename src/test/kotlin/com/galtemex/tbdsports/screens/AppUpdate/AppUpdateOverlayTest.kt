/*
 * Drives the app-update overlay against a local HTTP server that plays both the remote config
 * endpoint and the APK host, so each test changes what the server returns and then waits for the
 * overlay's text to follow. The config response wraps the current update JSON under
 * live_app_update; serveUpdate swaps that JSON and apkMissing switches the APK route to a 404. The
 * server starts while the test instance is built, and its URL goes into the remote.config.url
 * system property before any content is set, so later config fetches reach it.
 */
package com.galtemex.tbdsports.screens.AppUpdate

import android.content.Intent
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galtemex.tbdsports.screens.Settings.SettingsScreen
import com.galtemex.tbdsports.screens.Settings.SettingsViewModel
import com.galtemex.tbdsports.ui.AppUiCoordinator
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppUpdateOverlayTest {

    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Volatile because the server's handler thread reads these while the test thread writes them.
     */
    @Volatile private var update = JSONObject()
    @Volatile private var apkMissing = false
    /**
     * 50,000 bytes cycling through all byte values; the overlay only needs a nonempty body to
     * save.
     */
    private val apk = ByteArray(50_000) { it.toByte() }
    /**
     * Port 0 lets the system pick a free port, read back later from address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/remote_config.json") { exchange ->
            val body = JSONObject().put("live_app_update", update.toString()).toString().toByteArray()
            // A fixed length announced up front, matching the bytes written next.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        createContext("/app.apk") { exchange ->
            if (apkMissing) exchange.sendResponseHeaders(404, -1)
            else exchange.sendResponseHeaders(200, apk.size.toLong()).also { exchange.responseBody.write(apk) }
            // Closing here ends the exchange in both branches.
            exchange.close()
        }
        start()
        // Set only after start, because the port is unknown until the server is bound.
        System.setProperty("remote.config.url", "http://127.0.0.1:${address.port}/remote_config.json")
    }

    @After
    fun stopServer() = server.stop(0)

    private fun serveUpdate(versionCode: Int, force: Boolean = false) {
        // versionName is "N.0", so versionCode 2 shows as "Version 2.0", against an installed 1.0.
        update = JSONObject().put("enabled", true).put("versionCode", versionCode).put("versionName", "$versionCode.0")
            .put("message", "Faster schedule").put("forceUpdate", force)
            .put("apkUrl", "http://127.0.0.1:${server.address.port}/app.apk")
    }

    // A ViewModel made by the default factory keeps the first test's Application in this JVM.
    @Composable
    private fun overlay() = AppUpdateOverlay(model = viewModel { AppUpdateViewModel(composeRule.activity.application) })

    /**
     * Polls up to 15 seconds, because fetching and parsing happen off the UI thread.
     */
    private fun waitForText(text: String) =
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aNewerUpdateShowsTheSheetLaterHidesItAndAForcedOneHasNoLater() {
        serveUpdate(versionCode = 2)
        composeRule.setContent { overlay() }
        waitForText("Version 2.0 is now available")
        composeRule.onNodeWithText("Current version 1.0").assertExists()
        // A non-forced update can be dismissed with Later, which removes the sheet.
        composeRule.onNodeWithText("Later").performClick()
        composeRule.onNodeWithText("Version 2.0 is now available").assertDoesNotExist()

        serveUpdate(versionCode = 3, force = true)
        // Changing the served JSON alone shows nothing; a fresh check has to fetch it.
        AppUiCoordinator.requestManualAppUpdateCheck()
        waitForText("Version 3.0 is now available")
        // A forced update offers no way to dismiss it.
        composeRule.onNodeWithText("Later").assertDoesNotExist()
    }

    @Test
    fun updateRetriesAfterA404AsksForTheInstallPermissionThenOpensTheInstaller() {
        serveUpdate(versionCode = 2, force = true)
        // The first download attempt gets a 404, whose status the overlay shows.
        apkMissing = true
        val activity = composeRule.activity
        composeRule.setContent { overlay() }
        waitForText("Update")
        composeRule.onNodeWithText("Update").performClick()
        waitForText("Download failed (HTTP 404)")

        apkMissing = false
        // With install requests disallowed, Retry must send the user to the unknown-sources
        // settings page, checked below.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        composeRule.onNodeWithText("Retry").performClick()
        waitForText("Allow install from this app, then tap Update again.")
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)

        // Once allowed, the same Retry downloads again and goes on to the installer.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        composeRule.onNodeWithText("Retry").performClick()
        waitForText("Opening installer…")
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is shared through a content URI whose file name carries versionCode 2.
        assertEquals("content://com.galtemex.tbdsports.fileprovider/updates/tbdsports-2.apk", install.dataString)
    }

    @Test
    fun theManualCheckFromSettingsWithNoNewerVersionSaysUpToDate() {
        // versionCode 1 equals the installed version, so the check finds nothing newer.
        serveUpdate(versionCode = 1)
        composeRule.setContent {
            // Both screens share one content so the settings check's result appears in the
            // overlay.
            SettingsScreen(onBack = {}, model = viewModel { SettingsViewModel(composeRule.activity.application) })
            overlay()
        }
        composeRule.onNodeWithText("Check for updates").performScrollTo().performClick()
        waitForText("You're up to date")
        composeRule.onNodeWithText("OK").performClick()
        composeRule.onNodeWithText("You're up to date").assertDoesNotExist()
    }
}
