/*
 * After boot completes or this app's package is replaced, it loads the last cached stream config,
 * re-syncs kickoff alarms and sends any notifications already due. With no cache it does nothing.
 */
package com.galtemex.tbdsports.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galtemex.tbdsports.data.livesports.LiveSportsRepository

class LiveMatchBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            -> {
                val cachedConfig = LiveSportsRepository(context).loadCached() ?: return
                LiveMatchNotificationCoordinator.onStreamsLoaded(context, cachedConfig.streams)
            }
        }
    }
}
