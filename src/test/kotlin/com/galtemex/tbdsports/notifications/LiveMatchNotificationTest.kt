/*
 * Robolectric tests for match-start notifications. onStreamsLoaded schedules one alarm per
 * upcoming match at its kickoff, a boot broadcast reschedules from the config cached in
 * LiveSportsLocalStore, and a fired alarm posts a notification with an expanded custom layout
 * whose tap opens MainActivity for that stream. Alarms are read through the AlarmManager shadow as
 * pairs of stream id and trigger time.
 */
package com.galtemex.tbdsports.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.galtemex.tbdsports.MainActivity
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.data.livesports.LiveSportsConfig
import com.galtemex.tbdsports.data.livesports.LiveSportsLocalStore
import com.galtemex.tbdsports.data.livesports.LiveStreamItem
import com.galtemex.tbdsports.data.livesports.LiveStreamSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveMatchNotificationTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Captured once per test instance, so every kickoff below is relative to the same instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * Only the id, kickoff, end and live flag vary; the teams, league and single source are fixed.
     */
    private fun match(id: String, kickoffAtMs: Long, endsAtMs: Long? = null, isLive: Boolean = false) = LiveStreamItem(
        id = id, title = "City vs United", sources = listOf(LiveStreamSource("HD", "http://127.0.0.1:1/$id.m3u8")),
        badge = null, enabled = true, league = "Premier League", team1 = "City", team2 = "United",
        kickoffAtMs = kickoffAtMs, endsAtMs = endsAtMs, isLive = isLive,
    )

    /**
     * Each alarm's PendingIntent is resolved to its saved intent, and the stream id extra is
     * paired with triggerAtMs.
     */
    private fun scheduled() = alarms.scheduledAlarms.map {
        shadowOf(it.operation).savedIntent.getStringExtra(LiveMatchAlarmReceiver.EXTRA_STREAM_ID) to it.triggerAtMs
    }

    @Test
    fun anUpcomingMatchGetsAnAlarmAtItsKickoffAndFinishedOrLiveOnesNone() {
        // "finished" ended a minute ago. "flagged-live" starts in ten minutes but is already
        // marked live, so only "upcoming" gets an alarm.
        val kickoff = now + 3_600_000
        LiveMatchNotificationCoordinator.onStreamsLoaded(
            app,
            listOf(
                match("upcoming", kickoff),
                match("finished", now - 7_200_000, endsAtMs = now - 60_000),
                match("flagged-live", now + 600_000, isLive = true),
            ),
        )
        assertEquals(listOf("upcoming" to kickoff), scheduled())

        // A later empty list cancels the alarm scheduled before it.
        LiveMatchNotificationCoordinator.onStreamsLoaded(app, emptyList())
        assertEquals(emptyList<Pair<String?, Long>>(), scheduled())
    }

    @Test
    fun aRebootSchedulesTheCachedMatchesAgain() {
        val kickoff = now + 3_600_000
        LiveSportsLocalStore(app).save(LiveSportsConfig("", listOf(match("upcoming", kickoff))))

        // The boot broadcast goes to the app's registered receiver, and idle() runs its work on
        // the main looper.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("upcoming" to kickoff), scheduled())
    }

    @Test
    fun theFiredAlarmPostsTheMatchWhichOpensMainActivityForThatStream() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Kickoff is 300 ms ahead. The item is both cached and scheduled before the alarm fires.
        val item = match("derby", now + 300)
        LiveSportsLocalStore(app).save(LiveSportsConfig("", listOf(item)))
        LiveMatchNotificationCoordinator.onStreamsLoaded(app, listOf(item))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(0, notifications.allNotifications.size)

        // Waits past the 300 ms kickoff before firing the single scheduled alarm.
        Thread.sleep(400)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        val deadline = System.currentTimeMillis() + 10_000
        // This polls like idleUntil but does not throw at the deadline; single() below fails
        // instead if nothing was posted.
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val notification = notifications.allNotifications.single()
        // The expanded RemoteViews are inflated into a FrameLayout so their TextViews can be read.
        val expanded = notification.bigContentView.apply(app, FrameLayout(app))
        fun text(id: Int) = expanded.findViewById<TextView>(id)!!.text.toString()
        assertEquals("Premier League", text(R.id.notification_match_league))
        assertEquals("City", text(R.id.notification_team1_name))
        assertEquals("United", text(R.id.notification_team2_name))
        // The tap intent must target MainActivity with ACTION_OPEN_LIVE_MATCH and carry the
        // "derby" stream id.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(LiveMatchNotificationHelper.ACTION_OPEN_LIVE_MATCH, tap.action)
        assertEquals("derby", tap.getStringExtra(LiveMatchNotificationHelper.EXTRA_STREAM_ID))
    }
}
