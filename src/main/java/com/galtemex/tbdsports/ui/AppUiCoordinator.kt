package com.galtemex.tbdsports.ui

import android.app.Activity
import com.galtemex.tbdsports.TBDPlayer.TBDPlayerOrientation
import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import java.lang.ref.WeakReference

/**
 * App-wide UI events and state shared between screens: notification launches, the update overlay,
 * and the player's fullscreen state and launch cover.
 */
object AppUiCoordinator {
    private val _pendingLiveStreamId = MutableStateFlow<String?>(null)

    /** A live stream that a notification asked to play; navigation consumes it. */
    val pendingLiveStreamId: StateFlow<String?> = _pendingLiveStreamId.asStateFlow()

    fun openLiveStreamFromNotification(streamId: String) {
        _pendingLiveStreamId.value = streamId
    }

    fun consumePendingLiveStreamId() {
        _pendingLiveStreamId.value = null
    }

    private val _presentAppUpdate = MutableSharedFlow<LiveSportsAppUpdate>(extraBufferCapacity = 1)

    /** Updates that a screen asked the update overlay to show. */
    val presentAppUpdate: SharedFlow<LiveSportsAppUpdate> = _presentAppUpdate.asSharedFlow()

    fun presentAppUpdate(update: LiveSportsAppUpdate) {
        _presentAppUpdate.tryEmit(update)
    }

    private val _manualAppUpdateCheck = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Update checks that the user asked for from Settings. */
    val manualAppUpdateCheck: SharedFlow<Unit> = _manualAppUpdateCheck.asSharedFlow()

    fun requestManualAppUpdateCheck() {
        _manualAppUpdateCheck.tryEmit(Unit)
    }

    private val _playerLaunchCover = MutableStateFlow(false)

    /** True while the black launch cover hides an embedded player that is still starting. */
    val playerLaunchCover: StateFlow<Boolean> = _playerLaunchCover.asStateFlow()

    private var playerActivity: WeakReference<Activity>? = null

    /** The player took the screen: landscape, system bars hidden. */
    fun enterPlayer(activity: Activity?) {
        activity ?: return
        playerActivity = WeakReference(activity)
        TBDPlayerOrientation.lockLandscape(activity)
        AppSystemBars.applyPlayerImmersive(activity.window, activity.window.decorView)
    }

    fun endPlayerLaunch() {
        _playerLaunchCover.value = false
        PlayerLaunchOverlay.hide(null)
    }

    fun isPlayerScreen(): Boolean =
        playerActivity?.get()?.let { !it.isFinishing && !it.isDestroyed } == true

    fun isComposeCoverVisible(): Boolean = _playerLaunchCover.value
}
