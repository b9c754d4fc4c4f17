/*
 * Shows a full-screen video player that asks TBDPlayerViewModel to load a source, plays the view
 * model's active stream URL in an ExoPlayer, and lays gesture, lock and control UI over the video.
 * View model flows drive effects that reload the media item, stop the player on a fatal error and
 * end the launch cover. Player listeners write playing, buffering and progress state back into
 * local Compose state and report readiness or issues to the view model. Local UI state and the
 * player itself are keyed on sourceType and sourceId, so changing the source resets them, and the
 * player is released when the effect is disposed. A "Connection Failed" error after the screen was
 * ready stays inside the controls; any other fatal error replaces the player with a full-screen
 * retry view.
 */
package com.galtemex.tbdsports.TBDPlayer

import android.util.Rational
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.galtemex.tbdsports.data.settings.AppSettingsStore
import com.galtemex.tbdsports.security.AppSecurityGuard
import com.galtemex.tbdsports.security.SecureScreenEffect
import com.galtemex.tbdsports.ui.AppUiCoordinator
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * When standalonePlayer is true, the fullscreen effect is skipped and the controls and loading
 * overlay ignore the shared launch cover.
 */
@Composable
internal fun TBDPlayerScreen(
    sourceType: String,
    sourceId: String,
    onBack: () -> Unit,
    standalonePlayer: Boolean = false,
    viewModel: TBDPlayerViewModel = viewModel(),
) {
    // The lifecycle-aware collection stops reading these flows while the screen is below the
    // STARTED state; each new value recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val playbackState by viewModel.playbackState.collectAsStateWithLifecycle()
    val reloadSignal by viewModel.reloadSignal.collectAsStateWithLifecycle()
    val autoPlay by viewModel.autoPlay.collectAsStateWithLifecycle()
    val liveServerOptions by viewModel.liveServerOptions.collectAsStateWithLifecycle()
    val context = LocalContext.current
    SecureScreenEffect(AppSecurityGuard.isProtectionEnabled(context))
    // The fullscreen effect runs only when the player is embedded in the app, not when it is
    // standalone.
    if (!standalonePlayer) {
        TBDPlayerFullscreenEffect()
    }
    val settingsStore = remember(context) { AppSettingsStore(context) }
    // The listeners and the PiP handler are created once per player and outlive later
    // compositions, so they read these updated holders instead of the values captured when they
    // were made.
    val currentViewModel by rememberUpdatedState(viewModel)
    val currentAutoPlay by rememberUpdatedState(autoPlay)
    val scope = rememberCoroutineScope()

    // Keying on sourceType and sourceId resets every piece of local UI state to its default when a
    // different source is opened.
    var controlsVisible by remember(sourceType, sourceId) { mutableStateOf(true) }
    var controlsLocked by remember(sourceType, sourceId) { mutableStateOf(false) }
    var isPlaying by remember(sourceType, sourceId) { mutableStateOf(false) }
    var isLive by remember(sourceType, sourceId) { mutableStateOf(true) }
    var progress by remember(sourceType, sourceId) { mutableFloatStateOf(0f) }
    var positionLabel by remember(sourceType, sourceId) { mutableStateOf("00:00") }
    var durationLabel by remember(sourceType, sourceId) { mutableStateOf("00:00") }
    // The aspect mode starts from the index saved in settingsStore; cycling the mode writes it
    // back there.
    var aspectModeIndex by remember(sourceType, sourceId) {
        mutableIntStateOf(settingsStore.playerAspectModeIndex)
    }
    var playerVolume by remember(sourceType, sourceId) { mutableFloatStateOf(1f) }
    // lastVolume keeps the last nonzero level so that unmuting can restore it.
    var lastVolume by remember(sourceType, sourceId) { mutableFloatStateOf(1f) }
    var isMuted by remember(sourceType, sourceId) { mutableStateOf(false) }
    var lockHintVisible by remember(sourceType, sourceId) { mutableStateOf(false) }
    var isInPip by remember(sourceType, sourceId) { mutableStateOf(false) }
    var isBuffering by remember(sourceType, sourceId) { mutableStateOf(false) }

    // This is true only before anything has happened: the screen is not ready, there is no stream
    // URL and there is no error. That describes the first load, before the view model reports a
    // result.
    val isBootstrapping = !uiState.isReady &&
        playbackState.activeStreamUrl == null &&
        playbackState.fatalError == null
    val playerLaunchCover by AppUiCoordinator.playerLaunchCover.collectAsStateWithLifecycle()
    // Controls wait for bootstrapping to end and, when embedded, for the launch cover to clear.
    val canShowControls = !isBootstrapping && (standalonePlayer || !playerLaunchCover)
    val canEnterPip = playbackState.activeStreamUrl != null && playbackState.fatalError == null
    // A connection failure after the screen was ready is shown inside the controls instead of the error state.
    val inlinePlaybackError = playbackState.fatalError?.takeIf {
        uiState.isReady && it == "Connection Failed"
    }
    // The spinner needs all of these: not in PiP, no error of either kind, and no launch cover
    // (unless standalone). On top of that, the first load must still be pending, or the view model
    // must be recovering, or the player must be buffering.
    val showLoadingOverlay = !isInPip &&
        inlinePlaybackError == null &&
        playbackState.fatalError == null &&
        (standalonePlayer || !playerLaunchCover) &&
        ((!uiState.isReady && playbackState.activeStreamUrl == null) ||
            playbackState.recovering ||
            isBuffering)
    val aspectModes = remember { TBDPlayerAspectModes.modes }
    val aspectModeLabel = TBDPlayerAspectModes.labelFor(aspectModeIndex)
    val pipSupported = TBDPlayerPip.isSupported(context)
    val metrics = rememberTBDPlayerMetrics(pipSupported)

    // The PiP effect uses a 16:9 ratio. Entering PiP hides the controls and the lock hint, since
    // PiP shows only the video.
    TBDPlayerPipEffect(
        canEnterPip,
        { inPip ->
            isInPip = inPip
            if (inPip) {
                controlsVisible = false
                lockHintVisible = false
            }
        },
        Rational(16, 9),
    )

    // Loading runs once for each sourceType and sourceId pair.
    LaunchedEffect(sourceType, sourceId) {
        viewModel.load(sourceType, sourceId)
    }

    // End the launch cover once the first load has started.
    LaunchedEffect(isBootstrapping, standalonePlayer) {
        if (!isBootstrapping && !standalonePlayer) {
            AppUiCoordinator.endPlayerLaunch()
        }
    }

    // Controls hide 5 seconds after becoming visible. Any change to these keys cancels and
    // restarts the timer. While locked or during an inline error, the controls never auto-hide.
    LaunchedEffect(controlsVisible, controlsLocked, inlinePlaybackError) {
        if (controlsVisible && !controlsLocked && inlinePlaybackError == null) {
            delay(5_000)
            controlsVisible = false
        }
    }

    // An inline error forces the controls open and zeroes the progress. The duration label is
    // cleared for live streams but kept for on-demand ones.
    LaunchedEffect(inlinePlaybackError) {
        if (inlinePlaybackError != null) {
            controlsVisible = true
            isPlaying = false
            isBuffering = false
            progress = 0f
            positionLabel = "00:00"
            durationLabel = if (isLive) "" else durationLabel
        }
    }

    // The unlock hint disappears by itself 3 seconds after it is shown.
    LaunchedEffect(lockHintVisible, controlsLocked) {
        if (lockHintVisible && controlsLocked) {
            delay(3_000)
            lockHintVisible = false
        }
    }

    val currentOnBack by rememberUpdatedState(onBack)

    // The player is built once per source. playWhenReady takes autoPlay as it is at that moment;
    // later changes arrive through the autoPlay effect below.
    val exoPlayer = remember(sourceType, sourceId) {
        IptvExoPlayerFactory.create(context).apply {
            playWhenReady = autoPlay
            repeatMode = Player.REPEAT_MODE_OFF
            volume = 1f
        }
    }

    // Stop playback and leave the player.
    fun exitPlayer() {
        exoPlayer.playWhenReady = false
        exoPlayer.pause()
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        onBack()
    }

    // Keyed on exoPlayer, so each new player gets its own PiP handler and listeners. Disposal
    // removes them before releasing the player.
    DisposableEffect(exoPlayer) {
        // This handler performs the same teardown as exitPlayer but calls currentOnBack, because
        // it can fire after later recompositions.
        val removePipClosedHandler = TBDPlayerPipCoordinator.addPipClosedHandler {
            exoPlayer.playWhenReady = false
            exoPlayer.pause()
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            currentOnBack()
        }
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
                // A playing player means buffering has ended, unless a fatal error is already set,
                // in which case the error effect owns this state.
                if (playing && currentViewModel.playbackState.value.fatalError == null) {
                    isBuffering = false
                }
                updateProgressLabels(exoPlayer) { live, position, duration, fraction ->
                    isLive = live
                    positionLabel = position
                    durationLabel = duration
                    progress = fraction
                }
            }
        }
        // Arguments in order: a live check; a ready callback that clears buffering, refreshes the
        // labels and reports onPlaybackReady; a buffering callback; an issue callback; and a
        // recovery action. Then come a duration of 12,000 ms for live sources or 30,000 ms
        // otherwise, and whether the source is live.
        val recoveryListener = IptvPlayerListenerFactory.create(
            scope,
            { exoPlayer.isCurrentMediaItemLive },
            {
                isBuffering = false
                if (currentViewModel.playbackState.value.fatalError == null) {
                    updateProgressLabels(exoPlayer) { live, position, duration, fraction ->
                        isLive = live
                        positionLabel = position
                        durationLabel = duration
                        progress = fraction
                    }
                    currentViewModel.onPlaybackReady()
                }
            },
            {
                if (currentViewModel.playbackState.value.fatalError == null) {
                    isBuffering = true
                }
            },
            { currentViewModel.onPlaybackIssue() },
            {
                // Recovery jumps to the default position and re-prepares only if stop left the
                // player idle. It then restores autoPlay; any exception is reported as a playback
                // issue.
                runCatching {
                    exoPlayer.seekToDefaultPosition()
                    if (exoPlayer.playbackState == Player.STATE_IDLE) {
                        exoPlayer.prepare()
                    }
                    exoPlayer.playWhenReady = currentAutoPlay
                }.onFailure {
                    currentViewModel.onPlaybackIssue()
                }
            },
            if (sourceType == TBDPlayerSource.LIVE) 12_000L else 30_000L,
            sourceType == TBDPlayerSource.LIVE,
        )
        exoPlayer.addListener(listener)
        exoPlayer.addListener(recoveryListener)

        onDispose {
            removePipClosedHandler()
            exoPlayer.removeListener(listener)
            exoPlayer.removeListener(recoveryListener)
            // Release comes last, after both listeners are removed, because the player cannot be
            // used once released.
            exoPlayer.release()
        }
    }

    LaunchedEffect(exoPlayer) {
        // The volume slider starts from the level TBDPlayerVolume reads for this player.
        playerVolume = TBDPlayerVolume.readLevel(context, exoPlayer)
    }

    LaunchedEffect(autoPlay) {
        // Keeps the player's play-when-ready flag in step with the autoPlay setting while the
        // screen is open.
        exoPlayer.playWhenReady = autoPlay
    }

    // Refresh the progress labels while playing.
    LaunchedEffect(isPlaying, inlinePlaybackError) {
        // The labels are polled every 500 ms, so the position text refreshes about twice a second.
        // The loop stops when playing stops or an inline error appears, because either change
        // restarts the effect with keys that fail the condition.
        while (isPlaying && inlinePlaybackError == null) {
            updateProgressLabels(exoPlayer) { live, position, duration, fraction ->
                isLive = live
                positionLabel = position
                durationLabel = duration
                progress = fraction
            }
            delay(500)
        }
    }

    // A fatal error stops and clears the player so no further buffering or recovery runs. Only
    // "Connection Failed" plays the feedback sound.
    LaunchedEffect(playbackState.fatalError) {
        val fatalError = playbackState.fatalError ?: return@LaunchedEffect
        isBuffering = false
        isPlaying = false
        exoPlayer.playWhenReady = false
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        if (fatalError == "Connection Failed") {
            TBDPlayerFeedback.playConnectionFailed(context)
        }
    }

    // The effect reruns when the URL changes or when reloadSignal emits a new value, so a retry
    // with the same URL still reloads. The old error is cleared first so the error view gives way
    // to the player.
    LaunchedEffect(playbackState.activeStreamUrl, reloadSignal) {
        val activeStreamUrl = playbackState.activeStreamUrl
        if (activeStreamUrl != null) {
            viewModel.clearPlaybackError()
            isBuffering = true
            runCatching {
                exoPlayer.stop()
                exoPlayer.clearMediaItems()
                exoPlayer.setMediaItem(IptvExoPlayerFactory.buildMediaItem(activeStreamUrl))
                exoPlayer.prepare()
                exoPlayer.playWhenReady = autoPlay
                // isPlaying is set to autoPlay in advance; onIsPlayingChanged corrects it once the
                // player reports its real state.
                isPlaying = autoPlay
            }.onFailure {
                viewModel.onPlaybackIssue()
            }
        }
    }

    // Automatic retry on network reconnect is active only while the error is a connection failure.
    TBDPlayerNetworkReconnectEffect(playbackState.fatalError == "Connection Failed") {
        viewModel.retryManually()
    }

    // Back is disabled in PiP. When the controls are locked, the first back press unlocks them and
    // shows the controls; the next one exits.
    BackHandler(enabled = !isInPip) {
        if (controlsLocked) {
            controlsLocked = false
            lockHintVisible = false
            controlsVisible = true
        } else {
            exitPlayer()
        }
    }

    // The skip buttons move 10 seconds in either direction.
    val seekStepMs = 10_000L

    CompositionLocalProvider(LocalTBDPlayerMetrics provides metrics) {
        // Tapping the background shows the unlock hint while locked and toggles the controls
        // otherwise. It has no ripple and is disabled in PiP.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = !isInPip,
                ) {
                    if (controlsLocked) {
                        lockHintVisible = true
                    } else {
                        controlsVisible = !controlsVisible
                    }
                },
        ) {
            // The full-screen error view is used only for errors that are not the inline
            // connection failure.
            if (playbackState.fatalError != null && inlinePlaybackError == null) {
                TBDPlayerErrorState(
                    error = playbackState.fatalError ?: "",
                    onRetry = {
                        controlsVisible = true
                        viewModel.retryManually()
                    },
                    onBack = { exitPlayer() },
                )
            } else {
                // The video surface appears only after bootstrapping and is removed during an
                // inline error. Its built-in controller is turned off because the Compose overlay
                // provides the controls.
                if (!isBootstrapping && inlinePlaybackError == null) {
                    AndroidView(
                        factory = { ctx ->
                            PlayerView(ctx).apply {
                                player = exoPlayer
                                useController = false
                                // The factory sets the first resize mode; the update block applies
                                // it again after each aspect change triggers a recomposition.
                                resizeMode = aspectModes[aspectModeIndex]
                                layoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                )
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { playerView ->
                            playerView.player = exoPlayer
                            playerView.resizeMode = aspectModes[aspectModeIndex]
                        },
                    )
                }

                if (!isInPip && canShowControls) {
                    TBDPlayerGestureControls(
                        inlinePlaybackError == null,
                        playerVolume,
                        { level ->
                            val next = level.coerceIn(0f, TBD_PLAYER_MAX_VOLUME)
                            TBDPlayerVolume.applyLevel(context, exoPlayer, next)
                            playerVolume = next
                            isMuted = next == 0f
                            if (next > 0f) {
                                lastVolume = next
                            }
                        },
                    )

                    // The hint is shown only while locked; its action unlocks and brings the
                    // controls back.
                    TBDPlayerLockHint(
                        controlsLocked && lockHintVisible,
                        {
                            controlsLocked = false
                            lockHintVisible = false
                            controlsVisible = true
                        },
                    )

                    // During an inline error, progress and both labels are forced to zero values.
                    // Server options are passed only for LIVE sources.
                    TBDPlayerControlsOverlay(
                        uiState.title,
                        controlsVisible && !controlsLocked,
                        pipSupported,
                        isPlaying && inlinePlaybackError == null,
                        isMuted,
                        isLive,
                        if (inlinePlaybackError != null) 0f else progress,
                        if (inlinePlaybackError != null) "00:00" else positionLabel,
                        if (inlinePlaybackError != null) "00:00" else durationLabel,
                        playbackState.qualityOptions,
                        playbackState.selectedQualityIndex,
                        if (sourceType == TBDPlayerSource.LIVE) liveServerOptions else emptyList(),
                        { exitPlayer() },
                        {
                            context.findTbdActivity()?.let { activity ->
                                TBDPlayerPip.enter(activity, Rational(16, 9))
                            }
                        },
                        {
                            controlsLocked = true
                            controlsVisible = false
                            lockHintVisible = false
                        },
                        {
                            // During an inline error, the play/pause button acts as retry instead
                            // of controlling the stopped player.
                            if (inlinePlaybackError != null) {
                                controlsVisible = true
                                viewModel.retryManually()
                            } else if (exoPlayer.isPlaying) {
                                exoPlayer.pause()
                            } else {
                                exoPlayer.play()
                            }
                            controlsVisible = true
                        },
                        {
                            // Unmuting restores at least 0.1, so a small saved level such as 0.05
                            // comes back as 0.1. Muting saves the current level, raised to at
                            // least 0.1, before setting the volume to 0.
                            if (isMuted) {
                                val restored = lastVolume.coerceIn(0.1f, TBD_PLAYER_MAX_VOLUME)
                                TBDPlayerVolume.applyLevel(context, exoPlayer, restored)
                                playerVolume = restored
                                isMuted = false
                            } else {
                                lastVolume = playerVolume.coerceAtLeast(0.1f)
                                TBDPlayerVolume.applyLevel(context, exoPlayer, 0f)
                                playerVolume = 0f
                                isMuted = true
                            }
                            controlsVisible = true
                        },
                        {
                            controlsVisible = true
                            viewModel.retryManually()
                        },
                        {
                            // Cycles through the modes and wraps around. For example, if there
                            // were three modes, index 2 would go back to 0. The new index is saved
                            // so later sessions start with it.
                            val next = (aspectModeIndex + 1) % aspectModes.size
                            aspectModeIndex = next
                            settingsStore.playerAspectModeIndex = next
                            controlsVisible = true
                        },
                        aspectModeLabel,
                        {
                            if (inlinePlaybackError == null) {
                                controlsVisible = true
                                // Rewinding clamps at zero; for example, a position of 4,000 ms
                                // seeks to 0 rather than to -6,000.
                                exoPlayer.seekTo((exoPlayer.currentPosition - seekStepMs).coerceAtLeast(0L))
                            }
                        },
                        {
                            // Forward skips are capped at the duration only when it is known and
                            // positive; for live or unknown durations the target is used as is.
                            if (inlinePlaybackError == null) {
                                controlsVisible = true
                                val duration = exoPlayer.duration
                                val target = exoPlayer.currentPosition + seekStepMs
                                exoPlayer.seekTo(
                                    if (duration > 0L) target.coerceAtMost(duration) else target,
                                )
                            }
                        },
                        { index ->
                            controlsVisible = true
                            viewModel.selectQuality(index)
                        },
                        { fraction ->
                            if (inlinePlaybackError == null) {
                                // A drag maps the fraction onto the duration; for example, 0.25 of
                                // 600,000 ms seeks to 150,000 ms. It is ignored while the duration
                                // is unknown.
                                val duration = exoPlayer.duration
                                if (duration > 0L) {
                                    exoPlayer.seekTo((fraction * duration).toLong())
                                }
                            }
                        },
                        {
                            // A hide request is ignored while locked, so it cannot change the
                            // controls' visibility then.
                            if (!controlsLocked) {
                                controlsVisible = false
                            }
                        },
                        inlinePlaybackError,
                    )
                }

                // The overlay is drawn last, on top of the video and the controls.
                if (showLoadingOverlay) {
                    TBDLoadingOverlay()
                }
            }
        }
    }
}

/**
 * Centres the error message over the black background, with a Retry button and a Back button wired
 * to the caller's callbacks.
 */
@Composable
private fun TBDPlayerErrorState(
    error: String,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = error,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.padding(6.dp))
            Text(
                text = "Tap Retry to try again",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.padding(10.dp))
            Button(onClick = onRetry) {
                Text("Retry")
            }
            Spacer(Modifier.padding(6.dp))
            OutlinedButton(onClick = onBack) {
                Text("Back")
            }
        }
    }
}

// Reports live state, position/duration labels and progress fraction of the player.
internal fun updateProgressLabels(
    player: Player,
    onUpdate: (isLive: Boolean, position: String, duration: String, progress: Float) -> Unit,
) {
    // An unset or nonpositive duration is treated as live. C.TIME_UNSET is a negative constant, so
    // both checks cover the unknown case.
    val duration = player.duration
    val isLive = duration == C.TIME_UNSET || duration <= 0L
    val current = player.currentPosition.coerceAtLeast(0L)
    // The fraction is position divided by duration; for example, 30,000 ms of 120,000 ms gives
    // 0.25. Live streams always report 0 and an empty duration label.
    val progress = if (!isLive && duration > 0L) current.toFloat() / duration else 0f

    onUpdate(
        isLive,
        formatTime(current),
        if (isLive) "" else formatTime(duration),
        progress,
    )
}

/**
 * Minutes are not wrapped into hours, so 3,725,000 ms becomes 3,725 s and is shown as "62:05".
 * Locale.US keeps the digits ASCII whatever the device locale.
 */
private fun formatTime(ms: Long): String {
    val totalSeconds = ms / 1000L
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    return "%02d:%02d".format(Locale.US, minutes, seconds)
}
