/*
 * Keeps one kickoff alarm per upcoming stream. It stores the ids that have alarms in shared
 * preferences, so a later sync can cancel alarms for streams that dropped out. sync computes the
 * upcoming set, cancels stale ids, schedules each upcoming stream and then saves the new set. Each
 * alarm targets LiveMatchAlarmReceiver with the stream id and title.
 */
package com.galtemex.tbdsports.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.galtemex.tbdsports.data.livesports.LiveStreamItem

object LiveMatchNotificationScheduler {
    private const val PREFS_NAME = "live_match_notifications"
    private const val KEY_SCHEDULED_IDS = "scheduled_ids"

    fun sync(
        context: Context,
        streams: List<LiveStreamItem>,
    ) {
        val appContext = context.applicationContext
        // Without an AlarmManager nothing is cancelled, scheduled or stored.
        val alarmManager = appContext.getSystemService(AlarmManager::class.java) ?: return
        val nowMs = System.currentTimeMillis()
        // Upcoming means enabled, not marked live by flag or badge, and kickoff strictly after
        // now. The loop below applies the same tests, so the saved set names the streams given
        // alarms.
        val scheduledIds =
            streams
                .filter { it.enabled && !it.isLive && !it.badge.equals("LIVE", ignoreCase = true) }
                .filter { stream ->
                    val kickoffAtMs = stream.kickoffAtMs
                    kickoffAtMs != null && kickoffAtMs > nowMs
                }.map { it.id }
                .toSet()

        val previousIds = readScheduledIds(appContext)
        // Set difference: with stored {a,b} and upcoming {b,c}, only a is cancelled, while b and c
        // are scheduled below.
        for (staleId in previousIds - scheduledIds) {
            cancel(appContext, alarmManager, staleId)
        }

        for (stream in streams) {
            if (!stream.enabled) continue
            if (stream.isLive || stream.badge.equals("LIVE", ignoreCase = true)) continue
            val kickoffAtMs = stream.kickoffAtMs ?: continue
            if (kickoffAtMs <= nowMs) continue
            schedule(appContext, alarmManager, stream)
        }

        writeScheduledIds(appContext, scheduledIds)
    }

    private fun schedule(
        context: Context,
        alarmManager: AlarmManager,
        stream: LiveStreamItem,
    ) {
        val kickoffAtMs = stream.kickoffAtMs ?: return
        val pendingIntent = buildAlarmPendingIntent(context, stream.id, stream.title)
        // Clears any alarm already set for this id before the new kickoff time is set.
        alarmManager.cancel(pendingIntent)

        // From Android 12 on, exact alarms are used only when the app may schedule them. Otherwise
        // the inexact call may fire somewhat after kickoff.
        val canUseExactAlarm =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                alarmManager.canScheduleExactAlarms()

        if (canUseExactAlarm) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                kickoffAtMs,
                pendingIntent,
            )
        } else {
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                kickoffAtMs,
                pendingIntent,
            )
        }
    }

    private fun cancel(
        context: Context,
        alarmManager: AlarmManager,
        streamId: String,
    ) {
        // PendingIntent matching ignores extras, so a blank title still finds the alarm that was
        // set with the real title.
        alarmManager.cancel(buildAlarmPendingIntent(context, streamId, ""))
    }

    private fun buildAlarmPendingIntent(
        context: Context,
        streamId: String,
        title: String,
    ): PendingIntent {
        val intent =
            Intent(context, LiveMatchAlarmReceiver::class.java).apply {
                action = LiveMatchAlarmReceiver.ACTION_MATCH_KICKOFF
                putExtra(LiveMatchAlarmReceiver.EXTRA_STREAM_ID, streamId)
                putExtra(LiveMatchAlarmReceiver.EXTRA_STREAM_TITLE, title)
            }

        return PendingIntent.getBroadcast(
            context,
            streamId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun readScheduledIds(context: Context): Set<String> =
        context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getStringSet(KEY_SCHEDULED_IDS, emptySet())
            .orEmpty()

    private fun writeScheduledIds(
        context: Context,
        scheduledIds: Set<String>,
    ) {
        context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(KEY_SCHEDULED_IDS, scheduledIds)
            .apply()
    }
}
