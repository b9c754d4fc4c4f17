/*
 * Handles the kickoff alarm for one stream. A stream found in the repository cache is judged by
 * the coordinator's rules. Otherwise the title carried in the intent is used. In both cases the
 * tracker's one-time mark gates the notification.
 */
package com.galtemex.tbdsports.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galtemex.tbdsports.data.livesports.LiveSportsRepository

class LiveMatchAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != ACTION_MATCH_KICKOFF) return

        val streamId = intent.getStringExtra(EXTRA_STREAM_ID)?.trim().orEmpty()
        if (streamId.isBlank()) return

        val cachedItem = LiveSportsRepository(context).findStreamById(streamId)
        // A cached stream is decided only by shouldNotify, so one that has since gone live or
        // ended gets nothing. The intent-title fallback below is then skipped.
        if (cachedItem != null) {
            if (LiveMatchNotificationCoordinator.shouldNotify(cachedItem, System.currentTimeMillis())) {
                LiveMatchNotificationCoordinator.deliver(context, cachedItem)
            }
            return
        }

        val title = intent.getStringExtra(EXTRA_STREAM_TITLE).orEmpty()
        if (title.isBlank()) return

        // With no known kickoff time, the tracker key uses 0 for this stream id.
        if (LiveMatchNotificationTracker.markNotified(context, streamId, kickoffAtMs = 0L)) {
            LiveMatchNotificationHelper.showMatchLiveNotification(context, streamId, title)
        }
    }

    companion object {
        const val ACTION_MATCH_KICKOFF = "com.galtemex.tbdsports.MATCH_KICKOFF"
        const val EXTRA_STREAM_ID = "stream_id"
        const val EXTRA_STREAM_TITLE = "stream_title"
    }
}
