/*
 * Decides which streams get a "match is live" notification, and sends each one at most once per
 * stream and kickoff time. onStreamsLoaded first resyncs future alarms through the scheduler, then
 * notifies streams whose kickoff has already passed.
 */
package com.galtemex.tbdsports.notifications

import android.content.Context
import com.galtemex.tbdsports.data.livesports.LiveStreamItem

object LiveMatchNotificationCoordinator {
    fun onStreamsLoaded(
        context: Context,
        streams: List<LiveStreamItem>,
    ) {
        LiveMatchNotificationScheduler.sync(context, streams)
        notifyScheduledLiveMatches(context, streams, nowMs = System.currentTimeMillis())
    }

    fun notifyScheduledLiveMatches(
        context: Context,
        streams: List<LiveStreamItem>,
        nowMs: Long = System.currentTimeMillis(),
    ) {
        for (stream in streams) {
            if (!shouldNotify(stream, nowMs)) continue
            deliver(context, stream)
        }
    }

    fun deliver(
        context: Context,
        stream: LiveStreamItem,
    ) {
        // A stream without a kickoff time is never notified here.
        val kickoffAtMs = stream.kickoffAtMs ?: return
        if (LiveMatchNotificationTracker.markNotified(context, stream.id, kickoffAtMs)) {
            LiveMatchNotificationHelper.showMatchLiveNotification(context, stream)
        }
    }

    fun shouldNotify(
        stream: LiveStreamItem,
        nowMs: Long,
    ): Boolean {
        if (!stream.enabled) return false
        // A stream already shown as live, by flag or by a "LIVE" badge in any case, needs no
        // alert.
        val hasLiveBadge = stream.isLive || stream.badge.equals("LIVE", ignoreCase = true)
        if (hasLiveBadge) return false

        val kickoffAtMs = stream.kickoffAtMs ?: return false
        if (nowMs < kickoffAtMs) return false

        val endsAtMs = stream.endsAtMs
        // For example, with kickoff 1000 and end 5000, nowMs 999 gives false, 1000 gives true and
        // 5000 gives false. A missing end time leaves the window open.
        return endsAtMs == null || nowMs < endsAtMs
    }
}
