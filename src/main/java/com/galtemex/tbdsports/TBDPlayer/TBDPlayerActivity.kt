/*
 * Reads the source type and id from its intent and shows the player screen in standalone mode. It
 * also asks the PiP coordinator to try PiP when the user leaves, and tells it when the PiP window
 * is closed.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.Lifecycle

import com.galtemex.tbdsports.ui.theme.TBDSportsTheme

/**
 * Hosts the full-screen player for the source that [PlayerActivityIntent] put in its intent.
 */
class TBDPlayerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sourceType = intent.getStringExtra(PlayerActivityIntent.EXTRA_SOURCE_TYPE).orEmpty()
        // The id comes still encoded from the route, so it is decoded once here; a missing extra
        // becomes an empty string first.
        val sourceId = Uri.decode(intent.getStringExtra(PlayerActivityIntent.EXTRA_SOURCE_ID).orEmpty())
        setContent {
            TBDSportsTheme {
                TBDPlayerScreen(sourceType, sourceId, onBack = { finish() }, standalonePlayer = true)
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Pressing home or switching apps lets the coordinator decide whether to enter PiP.
        TBDPlayerPipCoordinator.tryEnterPip(this)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Leaving PiP while stopped means the PiP window was closed, not expanded back.
        if (!isInPictureInPictureMode && lifecycle.currentState == Lifecycle.State.CREATED) {
            TBDPlayerPipCoordinator.dispatchPipClosed()
        }
    }
}
