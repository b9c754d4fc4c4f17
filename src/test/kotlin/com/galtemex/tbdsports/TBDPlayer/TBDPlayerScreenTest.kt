/*
 * Runs the player activity end to end under Robolectric against two local HTTP servers.
 * PlaylistServer supplies the M3U that IptvRepository imports, and StreamServer answers and
 * records the requests ExoPlayer makes for streams. Each test imports a playlist and opens the
 * activity from a route through PlayerActivityIntent.fromRoute. It then polls with waitFor until
 * the PlayerView, the view model or the Compose tree reaches the expected state. Silent paths keep
 * a stream loading so the screen stays up without playing. Other paths return non-media bytes,
 * which the retry and failover test relies on.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import com.galtemex.tbdsports.screenTexts
import com.galtemex.tbdsports.data.iptv.IptvRepository
import com.galtemex.tbdsports.data.iptv.PlaylistServer
import com.galtemex.tbdsports.data.iptv.awaitImport
import com.galtemex.tbdsports.data.iptv.items
import com.galtemex.tbdsports.data.iptv.resetIptvSingletons
import com.galtemex.tbdsports.data.livesports.RemoteConfigServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Serves streams on 127.0.0.1. A path in [silent] answers nothing until the test ends (the player
 * keeps waiting); a path in [bodies] answers its text; any other path answers bytes that are no
 * media (the player fails on them).
 * The app refuses loopback hosts written as such (StreamUrlUtils.sanitize), so the URLs name
 * 127.0.0.1 in its IPv4-mapped IPv6 form.
 */
class StreamServer {
    /**
     * Synchronized because the server's pool threads append while the test thread reads. Tests
     * that compare the whole list copy it first with toList.
     */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Filled by a test before the player is opened, because handler threads read it once requests
     * start.
     */
    val silent = mutableSetOf<String>()
    val bodies = mutableMapOf<String, String>()
    /**
     * One latch holds every silent request, and stop() opens it for all of them at once.
     */
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the system choose a free port, which url() reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A cached pool adds threads as needed, so requests held on the latch do not block other
        // paths from being served.
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests += path
            // Blocks this handler thread until stop(). After release, the request still gets the
            // default body.
            if (path in silent) release.await()
            val body = (bodies[path] ?: "no media here").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    fun url(path: String) = "http://[::ffff:127.0.0.1]:${server.address.port}$path"
    fun stop() {
        // The latch is opened first so held handlers can return. stop(0) then closes the server
        // without waiting for exchanges.
        release.countDown()
        server.stop(0)
    }
}

@RunWith(RobolectricTestRunner::class)
class TBDPlayerScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so each test gets fresh servers with empty request
     * lists.
     */
    private val streams = StreamServer()
    private val playlists = PlaylistServer()
    private var scenario: ActivityScenario<TBDPlayerActivity>? = null

    /**
     * Reset before as well as after, so no repository state left by another test class is seen.
     */
    @Before fun setUp() = resetIptvSingletons()

    @After fun tearDown() {
        scenario?.close()
        streams.stop()
        playlists.stop()
        resetIptvSingletons()
    }

    /** Imports a playlist of (name, stream path) and returns the channel ids by name. */
    private fun playlist(vararg channels: Pair<String, String>): Map<String, Long> = runBlocking {
        // Every channel goes into group News. Its URL points at StreamServer so every player
        // request is recorded.
        val text = "#EXTM3U\n" + channels.joinToString("") { (name, path) ->
            "#EXTINF:-1 group-title=\"News\",$name\n${streams.url(path)}\n"
        }
        val repo = IptvRepository.get(context)
        // getOrThrow fails the test if the source is refused. awaitImport waits until the channels
        // are stored.
        val id = repo.addPlaylist("Mine", playlists.serve("/list.m3u", text)).getOrThrow()
        repo.awaitImport(id)
        // An empty query, no saved filter and no category list every browsable channel. associate
        // keeps the last id if two names repeat.
        repo.pagedPlaylistChannels(id, "", false, null).items().associate { it.name to it.id }
    }

    private fun open(route: String) {
        // fromRoute returns null for routes it does not handle, and !! turns that into a failure
        // here.
        scenario = ActivityScenario.launch(PlayerActivityIntent.fromRoute(context, route)!!)
    }

    /**
     * ActivityScenario.onActivity runs the block on the main thread before returning, so result is
     * set. The cast lets T be nullable.
     */
    private fun <T> onActivity(block: (TBDPlayerActivity) -> T): T {
        var result: T? = null
        scenario!!.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Keyed to the activity, so it returns the view model held in the activity's store.
     */
    private fun viewModel() = onActivity { ViewModelProvider(it)[TBDPlayerViewModel::class.java] }

    /**
     * Depth-first search from the decor view for the first PlayerView. Returns null while none is
     * attached.
     */
    private fun playerView(): PlayerView? = onActivity { activity ->
        fun find(view: View): PlayerView? = view as? PlayerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(activity.window.decorView)
    }

    /** The stream URL that the screen handed to ExoPlayer. */
    private fun playing(): String? = playerView()?.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    /** Lets the repository, ExoPlayer's threads and the app's retry timers run until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        // Measured in wall time, because the work runs on real threads as well as the looper.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // The failure message lists the screen's texts to show where the screen stopped.
            check(System.currentTimeMillis() < deadline) { "timed out; on screen: ${screenTexts(compose)}" }
            // Each round sleeps so background threads can move, runs 20 ms of main looper time to
            // fire due timers, and lets Compose settle.
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            compose.waitForIdle()
        }
    }

    /**
     * assertExists throws when no node matches. runCatching turns that into false for use inside
     * waitFor.
     */
    private fun shown(text: String) = runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess
    private fun described(text: String) = runCatching { compose.onNodeWithContentDescription(text).assertExists() }.isSuccess

    @Test
    fun aChannelOpensWithItsTitleItsStreamAndItsSiblingsAsQualities() {
        // Both quality streams are held open, so the player keeps loading instead of failing and
        // moving on.
        streams.silent += setOf("/news-hd", "/news-sd")
        val ids = playlist("News HD" to "/news-hd", "News SD" to "/news-sd", "Kids" to "/kids")
        open("tbd_player/channel/${ids.getValue("News HD")}")

        // The first wait is on the URL the player was given, the second on that request reaching
        // the server.
        waitFor { playing() == streams.url("/news-hd") }
        waitFor { "/news-hd" in streams.requests }
        compose.onNodeWithText("News HD").assertExists()
        assertEquals(listOf("HD", "SD"), viewModel().playbackState.value.qualityOptions.map { it.label })
        waitFor { IptvRepository.get(context).recentlyWatched.value.map { it.name } == listOf("News HD") }

        // Choosing SD switches the player to the sibling's URL. Kids, with another name, is never
        // requested.
        compose.onNodeWithText("SD").performClick()
        waitFor { playing() == streams.url("/news-sd") }
        assertTrue("/kids" !in streams.requests)
    }

    @Test
    fun anHlsChannelRequestsItsPlaylistThenItsSegments() {
        // The playlist lists two segments by relative path. seg0 is held open, so the test stops
        // at the first segment request.
        streams.bodies["/news.m3u8"] = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n"
        streams.silent += "/seg0.ts"
        val ids = playlist("News" to "/news.m3u8")
        open("tbd_player/channel/${ids.getValue("News")}")

        waitFor { "/seg0.ts" in streams.requests }
        assertEquals("/news.m3u8", streams.requests.first())
    }

    @Test
    fun aLiveStreamOpenedAtSourceOnePlaysThatSource() {
        streams.silent += setOf("/a", "/b")
        // use closes the config server when the block ends.
        RemoteConfigServer().use { config ->
            val channels = JSONArray()
                .put(JSONObject().put("title", "Server A").put("url", streams.url("/a")))
                .put(JSONObject().put("title", "Server B").put("url", streams.url("/b")))
            val match = JSONObject().put("id", "cup-final").put("groupTitle", "Cup Final").put("channels", channels)
            config.parameters = mapOf("live_streams" to JSONArray().put(match).toString())
            // The route joins the match id and a source index with ~, encoded because it goes into
            // a path segment. Index 1 is the second source, Server B.
            open("tbd_player/live/${android.net.Uri.encode("cup-final~1")}")

            waitFor { playing() == streams.url("/b") }
            compose.onNodeWithText("Cup Final").assertExists()
            // Server A is still offered as an option while B plays.
            compose.onNodeWithText("Server A").assertExists()
        }
    }

    @Test
    fun anUnplayableStreamIsRetriedThenFailsOverThenGivesUp() {
        // Neither path is silent, so every request gets non-media bytes and every try fails.
        val ids = playlist("Sport HD" to "/sport-hd", "Sport SD" to "/sport-sd")
        open("tbd_player/channel/${ids.getValue("Sport HD")}")

        waitFor { shown("Connection Failed") }
        // Each option is tried four times (one try and three retries), the selected one first.
        assertEquals(List(4) { "/sport-hd" } + List(4) { "/sport-sd" }, streams.requests.toList())
        // Once it gives up, no PlayerView with a media item remains.
        assertNull(playing())

        // Play retries the last option.
        compose.onNodeWithContentDescription("Play").performClick()
        // Exactly one more request, the ninth, goes to SD, the option tried last.
        waitFor { streams.requests.size == 9 }
        assertEquals("/sport-sd", streams.requests.last())
    }

    @Test
    fun aMissingOrAdultChannelShowsTheErrorScreenAndBackLeaves() {
        // Adult channels are never listed; the one imported just before News has the id before it.
        val adultId = playlist("Adult Movies" to "/x", "News" to "/news").getValue("News") - 1
        // The adult channel is stored and getChannel finds it, even though browsing hides it.
        assertEquals("Adult Movies", runBlocking { IptvRepository.get(context).getChannel(adultId) }?.name)
        open("tbd_player/channel/$adultId")
        waitFor { shown("This channel is not available.") }
        // Closed so the next open starts a new activity.
        scenario!!.close()

        open("tbd_player/channel/999999")
        waitFor { shown("Channel Not Found") }
        compose.onNodeWithText("Back").performClick()
        waitFor { onActivity { it.isFinishing } }
        // Neither error case requested a stream.
        assertTrue(streams.requests.isEmpty())
    }

    @Test
    fun lockHidesTheControlsUntilUnlock() {
        streams.silent += "/news"
        val ids = playlist("News" to "/news")
        open("tbd_player/channel/${ids.getValue("News")}")
        // Waits until the controls are showing.
        waitFor { described("Lock") }

        compose.onNodeWithContentDescription("Lock").performClick()
        waitFor { !described("Back") }
        // While locked, a tap only offers the padlock, and back only unlocks.
        compose.onRoot().performClick()
        waitFor { described("Unlock") }
        assertTrue(!described("Back"))
        compose.onNodeWithContentDescription("Unlock").performClick()
        waitFor { described("Back") && described("Lock") }
    }

    @Test
    fun theAspectModeChosenIsThereOnTheNextOpen() {
        streams.silent += "/news"
        val ids = playlist("News" to "/news")
        val route = "tbd_player/channel/${ids.getValue("News")}"
        open(route)
        // The aspect button's description names the current mode, and Fill is the mode on first
        // open.
        waitFor { playerView() != null && described("Fill") }
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView()!!.resizeMode)

        compose.onNodeWithContentDescription("Fill").performClick()
        waitFor { described("Zoom") }
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView()!!.resizeMode)
        scenario!!.close()

        // The chosen mode survives closing the activity and opening the same route again.
        open(route)
        waitFor { playerView() != null && described("Zoom") }
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView()!!.resizeMode)
    }

    @Test
    fun onlyPlayerRoutesMakeAnIntent() {
        // Returns null for a non-player route, for a player kind it does not handle, and for a
        // channel route with no id.
        assertNull(PlayerActivityIntent.fromRoute(context, "home"))
        assertNull(PlayerActivityIntent.fromRoute(context, "tbd_player/vod/1"))
        assertNull(PlayerActivityIntent.fromRoute(context, "tbd_player/channel/"))
    }
}
