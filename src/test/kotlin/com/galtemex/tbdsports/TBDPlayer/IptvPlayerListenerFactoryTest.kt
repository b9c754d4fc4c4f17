/*
 * Checks the player listener built by IptvPlayerListenerFactory: its buffering watchdog and its
 * handling of playback errors for live and on-demand sources. Each callback passed to create
 * appends a tag to a list, so the list records which callbacks ran and in what order. The main
 * looper is advanced by hand so the watchdog's timer fires at known times.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IptvPlayerListenerFactoryTest {

    /**
     * Arguments in order: the scope the listener runs on, a lambda returning false, the ready,
     * buffering, issue and restart callbacks, a stall time of 12,000 ms, and whether the source is
     * live.
     */
    private fun listener(events: MutableList<String>, isLiveSource: Boolean): Player.Listener =
        IptvPlayerListenerFactory.create(
            CoroutineScope(Dispatchers.Main),
            { false },
            { events += "ready" },
            { events += "buffering" },
            { events += "issue:$it" },
            { events += "restart" },
            12_000L,
            isLiveSource,
        )

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun stallWatchdogAndErrors() {
        val live = mutableListOf<String>()
        val l = listener(live, isLiveSource = true)
        l.onPlaybackStateChanged(Player.STATE_BUFFERING)
        advance(11_000)
        // READY arrives after 11 s, just under the 12 s limit, so no stall is reported.
        l.onPlaybackStateChanged(Player.STATE_READY)
        advance(5_000)
        l.onPlaybackStateChanged(Player.STATE_BUFFERING)
        // This time buffering lasts the full 12 s, so the watchdog reports Stream stalled.
        advance(12_000)
        // On a live source, falling behind the live window calls restart. The network failure that
        // follows is reported as an issue.
        l.onPlayerError(PlaybackException("behind", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW))
        l.onPlayerError(PlaybackException("io", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        assertEquals(
            listOf("buffering", "ready", "buffering", "issue:Stream stalled", "restart", "issue:Error Channel"),
            live,
        )

        // An on-demand source that reports it fell behind a live window is an issue, not a restart.
        val vod = mutableListOf<String>()
        listener(vod, isLiveSource = false)
            .onPlayerError(PlaybackException("behind", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW))
        assertEquals(listOf("issue:Error Channel"), vod)
    }
}
