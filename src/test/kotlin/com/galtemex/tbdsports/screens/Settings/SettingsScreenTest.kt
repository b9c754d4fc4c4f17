/*
 * Walks through every row of the settings screen and checks that each reaches its effect: the
 * autoplay switch writes the settings store, the two clears act only after their confirm button,
 * and the contact and share rows start intents. A playlist and a logo bitmap are seeded first so
 * both clears have something to remove, and every started activity is popped so the last check
 * sees none left.
 */
package com.galtemex.tbdsports.screens.Settings

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.memory.MemoryCache
import com.galtemex.tbdsports.data.iptv.IptvRepository
import com.galtemex.tbdsports.data.iptv.PlaylistServer
import com.galtemex.tbdsports.data.iptv.awaitImport
import com.galtemex.tbdsports.data.iptv.m3u
import com.galtemex.tbdsports.data.iptv.resetIptvSingletons
import com.galtemex.tbdsports.data.settings.AppInfo
import com.galtemex.tbdsports.data.settings.AppSettingsStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The same Application is handed to the repository, store, image loader and ViewModel, so
     * their effects are observable here.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun tap(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Pops the oldest started activity's intent; it is null once all are consumed.
     */
    private fun nextIntent(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun eachSettingReachesItsEffectAndTheClearsWaitForTheirConfirm() {
        // Resets before building the repository so it starts without other tests' playlists.
        resetIptvSingletons()
        val server = PlaylistServer()
        val repo = IptvRepository.get(app)
        runBlocking { repo.awaitImport(repo.addPlaylist("Mine", server.serve("/a.m3u", m3u("One" to "Sports"))).getOrThrow()) }
        val logos = Coil.imageLoader(app).memoryCache!!
        val logo = MemoryCache.Key("logo")
        // A 4×4 bitmap under a known key, so the clear can be observed.
        logos[logo] = MemoryCache.Value(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        var copyrightOpened = false
        composeRule.setContent {
            // A ViewModel made by the default factory keeps the first test's Application in this JVM.
            SettingsScreen(onBack = {}, onCopyright = { copyrightOpened = true }, model = viewModel { SettingsViewModel(app) })
        }

        // The autoplay switch is the only toggleable node; after one tap the store reads false, so
        // it starts on.
        composeRule.onNode(isToggleable()).performClick()
        assertFalse(AppSettingsStore(app).autoPlay.value)

        tap("Clear logo cache")
        // The tap only opens a confirm dialog; the entry is still cached.
        assertNotNull(logos[logo])
        composeRule.onNodeWithText("Clear").performClick()
        // The clear runs asynchronously, hence the wait.
        composeRule.waitUntil(10_000) { logos[logo] == null }

        tap("Clear all playlists")
        // Again nothing is deleted before the confirm.
        assertEquals(1, repo.playlists.value.size)
        composeRule.onNodeWithText("Delete All").performClick()
        composeRule.waitUntil(10_000) { repo.playlists.value.isEmpty() }

        tap("Email us")
        assertEquals("mailto:support@mail.example", nextIntent().dataString)
        tap("Join us on Telegram")
        assertEquals(AppInfo.TELEGRAM_URL, nextIntent().dataString)
        tap("Official website")
        assertEquals(AppInfo.WEBSITE_URL, nextIntent().dataString)
        tap("Share our app")
        // Sharing wraps its intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, nextIntent().action)

        tap("Sponsor notice")
        composeRule.onNodeWithText("Got it").performClick()
        // Dismissing the notice closes the dialog titled "About sponsors".
        composeRule.onNodeWithText("About sponsors").assertDoesNotExist()
        tap("Copyright")
        assertTrue(copyrightOpened)
        assertNull(shadowOf(app).nextStartedActivity)
        // Stopped at the end of the test rather than in an After method.
        server.stop()
    }
}
