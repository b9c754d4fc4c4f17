/*
 * Posts a high-priority alert that a match has gone live, building it on a background IO coroutine
 * and handing it to the notification manager on the main thread. Either public entry point checks
 * notification permission first, then the builder makes sure the channel exists, picks a title and
 * subtitle with fallbacks, fills compact and expanded custom layouts, and loads both team logos
 * through Coil before posting. The stream id's hash is used as both the notification id and the
 * tap intent's request code, so a repeat alert for the same stream replaces the earlier one and
 * refreshes its tap target.
 */
package com.galtemex.tbdsports.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import com.galtemex.tbdsports.MainActivity
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.data.livesports.LiveStreamItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LiveMatchNotificationHelper {

    /**
     * MainActivity receives this action on tap, with the stream id under the extra key below.
     */
    const val ACTION_OPEN_LIVE_MATCH = "com.galtemex.tbdsports.OPEN_LIVE_MATCH"
    const val EXTRA_STREAM_ID = "live_match_stream_id"

    private const val CHANNEL_ID = "live_match_alerts"
    /**
     * Pixel size requested from Coil for each team logo.
     */
    private const val LOGO_SIZE_PX = 128

    /**
     * SupervisorJob keeps one failed build from cancelling the scope, so later alerts can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun showMatchLiveNotification(
        context: Context,
        stream: LiveStreamItem,
    ) {
        // Passing the whole stream lets the builder use its teams, logos and schedule lines
        // instead of only the title.
        showMatchLiveNotification(
            context = context,
            streamId = stream.id,
            title = stream.title,
            stream = stream,
        )
    }

    fun showMatchLiveNotification(
        context: Context,
        streamId: String,
        title: String,
        stream: LiveStreamItem? = null,
    ) {
        val appContext = context.applicationContext
        // Without permission the call returns quietly and nothing is posted or queued.
        if (!hasPermission(appContext)) return

        // Built off the main thread because logo loading may wait on the network.
        scope.launch {
            val notification = buildNotification(
                context = appContext,
                streamId = streamId,
                title = title,
                stream = stream,
            )
            withContext(Dispatchers.Main) {
                // Reusing the same id for a given stream replaces a shown alert instead of
                // stacking a second one.
                NotificationManagerCompat.from(appContext).notify(streamId.hashCode(), notification)
            }
        }
    }

    fun hasPermission(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions count as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun ensureChannel(context: Context) {
        // Channels exist only from API 26; re-creating an existing channel only refreshes its name
        // and description.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.live_match_notification_channel),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = context.getString(R.string.live_match_notification_channel_desc)
            enableVibration(true)
            setShowBadge(true)
        }
        manager.createNotificationChannel(channel)
    }

    private suspend fun buildNotification(
        context: Context,
        streamId: String,
        title: String,
        stream: LiveStreamItem?,
    ): Notification {
        // Runs on every build so the channel exists before the builder refers to CHANNEL_ID.
        ensureChannel(context)

        val pendingIntent = createLaunchPendingIntent(context, streamId)
        // A blank stream title such as " " falls back to the passed title.
        val matchTitle = stream?.title?.takeIf { it.isNotBlank() } ?: title
        val subtitle = buildSubtitle(stream, matchTitle)
        val expandedView = buildExpandedView(context, stream, matchTitle, subtitle)
        val compactView = buildCompactView(context, matchTitle, subtitle)
        val watchLabel = context.getString(R.string.live_match_notification_action)

        // The decorated style keeps the system header around the custom layouts; tapping the body
        // and the watch action fire the same pending intent.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.live_match_notification_title))
            .setContentText(matchTitle)
            .setSubText(subtitle)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(compactView)
            .setCustomBigContentView(expandedView)
            .setCustomHeadsUpContentView(expandedView)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .addAction(NotificationCompat.Action(0, watchLabel, pendingIntent))
            .build()
    }

    private fun buildSubtitle(stream: LiveStreamItem?, matchTitle: String): String {
        // Fallback order is scheduleLine, then localKickoffLine, then the match title; a blank
        // scheduleLine with kickoff "20:00" yields "20:00".
        return stream?.scheduleLine?.takeIf { it.isNotBlank() }
            ?: stream?.localKickoffLine?.takeIf { it.isNotBlank() }
            ?: matchTitle
    }

    private fun buildCompactView(
        context: Context,
        matchTitle: String,
        subtitle: String,
    ): RemoteViews {
        return RemoteViews(context.packageName, R.layout.notification_live_match_compact).apply {
            setTextViewText(R.id.notification_match_title, matchTitle)
            setTextViewText(R.id.notification_match_subtitle, subtitle)
        }
    }

    private suspend fun buildExpandedView(
        context: Context,
        stream: LiveStreamItem?,
        matchTitle: String,
        subtitle: String,
    ): RemoteViews {
        // Blank team names count as missing.
        val team1 = stream?.team1?.takeIf { it.isNotBlank() }
        val team2 = stream?.team2?.takeIf { it.isNotBlank() }

        return RemoteViews(context.packageName, R.layout.notification_live_match_expanded).apply {
            setTextViewText(
                R.id.notification_match_league,
                stream?.scheduleLine?.takeIf { it.isNotBlank() } ?: subtitle,
            )
            // Names go in the two team slots only when both are present; otherwise the match title
            // fills the first slot and the second is cleared.
            if (team1 != null && team2 != null) {
                setTextViewText(R.id.notification_team1_name, team1)
                setTextViewText(R.id.notification_team2_name, team2)
            } else {
                setTextViewText(R.id.notification_team1_name, matchTitle)
                setTextViewText(R.id.notification_team2_name, "")
            }
            // The logos load one after the other, each suspending until Coil finishes or fails.
            bindLogo(this, context, R.id.notification_team1_logo, stream?.team1Logo)
            bindLogo(this, context, R.id.notification_team2_logo, stream?.team2Logo)
        }
    }

    private suspend fun bindLogo(
        remoteViews: RemoteViews,
        context: Context,
        viewId: Int,
        logoUrl: String?,
    ) {
        val url = logoUrl?.trim().orEmpty()
        // A null, empty or whitespace-only URL hides the view without making a request.
        if (url.isBlank()) {
            remoteViews.setViewVisibility(viewId, View.GONE)
            return
        }

        val bitmap = loadLogoBitmap(context, url)
        if (bitmap != null) {
            remoteViews.setViewVisibility(viewId, View.VISIBLE)
            remoteViews.setImageViewBitmap(viewId, bitmap)
        } else {
            remoteViews.setViewVisibility(viewId, View.GONE)
        }
    }

    private suspend fun loadLogoBitmap(context: Context, url: String): Bitmap? {
        return try {
            // Hardware bitmaps are turned off so the result is a regular bitmap that can be
            // written into RemoteViews.
            val request = ImageRequest.Builder(context)
                .data(url)
                .size(LOGO_SIZE_PX)
                .allowHardware(false)
                .build()
            // A result whose drawable is not a BitmapDrawable yields null, and the caller then
            // hides the logo.
            val result = Coil.imageLoader(context).execute(request)
            (result.drawable as? BitmapDrawable)?.bitmap
        } catch (_: Throwable) {
            // Any failure, including a network or decode error, just leaves that logo hidden.
            null
        }
    }

    private fun createLaunchPendingIntent(context: Context, streamId: String): PendingIntent {
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_OPEN_LIVE_MATCH
            putExtra(EXTRA_STREAM_ID, streamId)
            // NEW_TASK is needed to start an activity from an application context; SINGLE_TOP with
            // CLEAR_TOP reuses an existing MainActivity so the intent arrives as a new intent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // A request code per stream keeps each stream's pending intent separate; UPDATE_CURRENT
        // replaces the extras of an existing one, and the immutable flag gives the required
        // mutability choice on newer platforms.
        return PendingIntent.getActivity(
            context,
            streamId.hashCode(),
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
