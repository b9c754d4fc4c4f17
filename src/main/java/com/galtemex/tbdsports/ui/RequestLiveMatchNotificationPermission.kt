/*
 * Asks once, on first composition, for the notification-posting permission on Android 13 and
 * later, but only if LiveMatchNotificationHelper reports it missing. The result callback is empty,
 * so nothing here acts on the answer.
 */
package com.galtemex.tbdsports.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext

import com.galtemex.tbdsports.notifications.LiveMatchNotificationHelper

@Composable
internal fun RequestLiveMatchNotificationPermission() {
    val context = LocalContext.current
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }
    // Keyed on Unit, so the check runs on entering composition and not on each recomposition.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !LiveMatchNotificationHelper.hasPermission(context)
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
