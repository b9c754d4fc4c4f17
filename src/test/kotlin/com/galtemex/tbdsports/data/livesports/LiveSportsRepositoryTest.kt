/*
 * Robolectric tests run LiveSportsViewModel and LiveSportsRepository against a local Remote Config
 * server. They cover how matches are counted as live or upcoming at a fixed time, the fallback to
 * the cached schedule when the server is down, the refresh indicator, and when an empty response
 * keeps or clears the cache. Constructing a RemoteConfigServer points the config URL property at
 * it, so each test gets its own server, and @After stops it.
 */
package com.galtemex.tbdsports.data.livesports

import android.app.Application
import com.galtemex.tbdsports.screens.LiveSports.LiveSportsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveSportsRepositoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = RemoteConfigServer()

    @After
    fun stop() = server.close()

    /**
     * Building the view model starts a load, and idleUntil pumps the main looper until isLoading
     * turns false.
     */
    private fun loadedViewModel() = LiveSportsViewModel(app).also { vm -> idleUntil { !vm.uiState.value.isLoading } }

    @Test
    fun theFiltersCountLiveAndUpcomingMatchesAtAFixedTime() {
        val t = 1_800_000_000_000L
        val hour = 3_600_000L
        // At time t, "kicked-off" (one hour ago, no end) and "flagged" (an hour ahead but with
        // live = true) are live. "no-end-over" (three hours ago, no end) and "ended" (endsAtMs =
        // t) are neither live nor upcoming. "later" (t + 1) and "derby" are upcoming.
        server.parameters = mapOf(
            "live_streams" to streams(
                match("kicked-off", "A vs B", kickoffAtMs = t - hour),
                match("no-end-over", "C vs D", kickoffAtMs = t - 3 * hour),
                match("ended", "E vs F", kickoffAtMs = t - 2 * hour, endsAtMs = t),
                match("flagged", "G vs H", kickoffAtMs = t + hour, live = true),
                match("later", "I vs J", kickoffAtMs = t + 1),
            ),
            "live_notice" to "Tonight",
            "derby" to match("x", "K vs L", kickoffAtMs = t + 2 * hour).toString(),
        )

        // scheduleNowMs is fixed at t, so the counts and filters use t rather than the wall clock.
        val state = loadedViewModel().uiState.value.copy(scheduleNowMs = t)

        assertEquals("Tonight", state.notice)
        // The live_streams entries keep their order and the "derby" parameter is appended after
        // them. Its id comes from the parameter name, not from the "x" inside its JSON.
        assertEquals(listOf("kicked-off", "no-end-over", "ended", "flagged", "later", "derby"), state.streams.map { it.id })
        assertEquals(2, state.liveCount)
        assertEquals(2, state.upcomingCount)
        assertEquals(listOf("kicked-off", "flagged"), state.copy(filter = LiveSportsFilter.LIVE).filteredStreams.map { it.id })
        assertEquals(listOf("later", "derby"), state.copy(filter = LiveSportsFilter.UPCOMING).filteredStreams.map { it.id })
    }

    @Test
    fun withTheServerDownTheCachedScheduleShowsMarkedAsCached() {
        // The server is closed before the first load and no cache exists yet, so the load reports
        // an error.
        server.close()
        assertEquals("Unable to load live sports", loadedViewModel().uiState.value.errorMessage)

        // This server repoints the URL property at itself and saves a fresh cache. Once use closes
        // it, the property still names a stopped server, so the next load falls back to that
        // cache.
        RemoteConfigServer().use { up ->
            up.parameters = mapOf("live_streams" to streams(match("m1", "A vs B", kickoffAtMs = 1L)),
                "live_sports_1" to """{"title": "Studio", "url": "http://127.0.0.1:1/s.m3u8"}""")
            assertFalse(loadedViewModel().uiState.value.loadedFromCache)
        }

        val offline = loadedViewModel().uiState.value
        assertEquals(listOf("m1"), offline.streams.map { it.id })
        assertTrue(offline.loadedFromCache)
        assertNull(offline.errorMessage)
        // A new repository finds the live_sports_1 parameter, saved in the cache, under the id
        // "live-sports-1".
        assertEquals("Studio", LiveSportsRepository(app).findStreamById("live-sports-1")!!.title)
    }

    @Test
    fun aSilentRefreshThatCancelsAUserRefreshEndsItsIndicator() {
        server.parameters = mapOf("live_streams" to streams(match("m1", "A vs B", kickoffAtMs = 1L)))
        val vm = loadedViewModel()
        // A user refresh raises isRefreshing. The silent refresh that follows replaces it, and the
        // indicator must still come down.
        vm.refresh()
        assertTrue(vm.uiState.value.isRefreshing)
        vm.refresh(silent = true)
        idleUntil { !vm.uiState.value.isRefreshing }
    }

    @Test
    fun anEmptyLiveStreamsKeepsTheLastGoodCacheWhileAnExplicitEmptyListClearsIt() = runBlocking {
        val repository = LiveSportsRepository(app)
        server.parameters = mapOf("live_streams" to streams(match("m1", "A vs B", kickoffAtMs = 1L)))
        assertFalse((repository.refresh() as LiveSportsLoadResult.Success).fromCache)

        // An empty string counts as no data, so refresh returns the cached list with fromCache =
        // true and leaves the cache unchanged.
        server.parameters = mapOf("live_streams" to "")
        val kept = repository.refresh() as LiveSportsLoadResult.Success
        assertTrue(kept.fromCache)
        assertEquals(listOf("m1"), kept.config.streams.map { it.id })
        assertEquals(listOf("m1"), repository.loadCached()!!.streams.map { it.id })

        // An explicit "[]" counts as fresh data. It returns an empty config with fromCache = false
        // and overwrites the cache.
        server.parameters = mapOf("live_streams" to "[]")
        assertEquals(LiveSportsLoadResult.Success(LiveSportsConfig("", emptyList()), fromCache = false), repository.refresh())
        assertEquals(emptyList<LiveStreamItem>(), repository.loadCached()!!.streams)
    }
}
