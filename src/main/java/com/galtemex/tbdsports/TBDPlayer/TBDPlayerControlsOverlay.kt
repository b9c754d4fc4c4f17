/*
 * Draws a video player's controls overlay in Compose: a top bar with back, title, action icons and
 * an optional quality chip strip; a centre cluster of skip and play/pause buttons with an optional
 * status pill; and a bottom bar with time or a LIVE badge above a seek bar. The overlay keeps no
 * playback state of its own. Every value arrives as a parameter and every user action leaves
 * through a callback, so the caller must feed back new values such as isPlaying or
 * seekProgressFraction for the display to change. Sizes come from LocalTBDPlayerMetrics and are
 * passed down as m to the private helpers further down, so one metrics object sets the whole
 * layout.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Public entry point. It lays out three bands stacked in one full-size Box: the top band is
 * aligned to TopCenter, the centre controls are centred, and the bottom band is aligned to
 * BottomCenter. A non-null centerPlaybackStatusLabel changes several parts at once: it keeps the
 * overlay shown, dims the skip buttons, forces the Play icon and replaces the seek bar with a
 * static track.
 */
@Composable
fun TBDPlayerControlsOverlay(
    title: String,
    visible: Boolean,
    showPip: Boolean = false,
    isPlaying: Boolean,
    isMuted: Boolean,
    isLive: Boolean,
    seekProgressFraction: Float,
    currentPlaybackTimeText: String,
    durationTimeText: String,
    qualityOptions: List<StreamQualityOption>,
    selectedQualityIndex: Int,
    livePlaybackQualityOptions: List<StreamQualityOption> = emptyList(),
    onBack: () -> Unit,
    onPipClick: () -> Unit = {},
    onLockControls: () -> Unit,
    onPlayPause: () -> Unit,
    onMuteToggle: () -> Unit,
    onRefresh: () -> Unit,
    onAspectRatioToggle: () -> Unit,
    aspectRatioLabel: String = "Fill",
    onRewind10: () -> Unit,
    onForward10: () -> Unit,
    onQualitySelected: (Int) -> Unit,
    onSeekProgressChange: (Float) -> Unit,
    onBackgroundTap: () -> Unit = {},
    centerPlaybackStatusLabel: String? = null,
    modifier: Modifier = Modifier,
) {
    // The metrics object is read once here and then handed to every helper, so changing a metric
    // value resizes every part of the overlay together.
    val m = LocalTBDPlayerMetrics.current

    // Live options win when there is more than one of them.
    val qualityStripOptions =
        if (livePlaybackQualityOptions.size > 1) livePlaybackQualityOptions else qualityOptions

    // A status label keeps the overlay on screen even when visible is false, so a message such as
    // a buffering notice is never hidden with the controls. Showing fades in and scales up from
    // 0.94 over 320 ms; hiding fades out and shrinks to 0.96 over 240 ms.
    AnimatedVisibility(
        visible = visible || centerPlaybackStatusLabel != null,
        modifier = modifier.fillMaxSize(),
        enter =
            fadeIn(tween(320, easing = FastOutSlowInEasing)) +
                scaleIn(tween(320, easing = FastOutSlowInEasing), initialScale = 0.94f),
        exit =
            fadeOut(tween(240, easing = FastOutSlowInEasing)) +
                scaleOut(tween(240, easing = FastOutSlowInEasing), targetScale = 0.96f),
    ) {
        // The clickable layer below fills the whole area and holds every band as its child.
        // Buttons consume their own taps, so only touches that land on no control fall through to
        // onBackgroundTap.
        Box(Modifier.fillMaxSize()) {
            // Taps on empty space go to onBackgroundTap.
            Box(
                Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onBackgroundTap,
                    ),
            ) {

                // —— TOP ——
                Column(
                    Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(TBDPlayerUi.topScrim, Color.Transparent),
                            ),
                        )
                        .padding(
                            horizontal = m.horizontalPadding,
                            vertical = m.horizontalPadding * 0.70f,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The title has weight(1f), so it takes whatever width the back button and
                    // TopActionsRow leave over. That pushes the actions to the right edge, and a
                    // long title is ellipsized to one line instead of squeezing the icons.
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        TBDPlayerIconTouchButton(
                            icon = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            onClick = onBack,
                            iconSize = m.backIconSize,
                            size = m.backButtonSize,
                        )
                        Text(
                            title,
                            modifier =
                                Modifier
                                    .weight(1f)
                                    .padding(horizontal = m.titlePaddingH),
                            fontSize = m.titleFontSize,
                            color = TBDPlayerUi.textPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Medium,
                        )
                        // Mute toggling is exposed here as onVolume, so the top-bar icon and
                        // isMuted together show and switch the mute state.
                        TopActionsRow(
                            m = m,
                            showPip = showPip,
                            isMuted = isMuted,
                            aspectLabel = aspectRatioLabel,
                            onRefresh = onRefresh,
                            onVolume = onMuteToggle,
                            onLock = onLockControls,
                            onPip = onPipClick,
                            onAspect = onAspectRatioToggle,
                        )
                    }

                    // The strip appears only with two or more options, because a single option
                    // offers nothing to choose. With one live option and three regular ones, the
                    // three regular ones are shown.
                    if (qualityStripOptions.size > 1) {
                        Spacer(Modifier.height(m.topIconSpacing))
                        // The index is clamped because the strip may be showing the live list,
                        // which can be shorter than the list selectedQualityIndex refers to. For
                        // example, index 5 with a three-item strip becomes 2. size > 1 guarantees
                        // lastIndex is at least 1, so the range is never empty. onQualitySelected
                        // receives an index into whichever list the strip shows.
                        TBDQualityOverlayRow(
                            qualityOptions = qualityStripOptions,
                            selectedQualityIndex =
                                selectedQualityIndex.coerceIn(
                                    0,
                                    qualityStripOptions.lastIndex,
                                ),
                            onQualitySelected = onQualitySelected,
                            m = m,
                        )
                    }
                }

                // —— CENTER CONTROLS + CONTEXT LABEL ——
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The status pill sits above the button row, so the buttons move down by the
                    // pill height plus 22 dp whenever a label is present.
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The pill is capped at 200 dp wide and a single line, so a long message
                        // is ellipsized instead of pushing the buttons aside.
                        centerPlaybackStatusLabel?.let { msg ->
                            Box(
                                Modifier
                                    .widthIn(max = 200.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(TBDPlayerUi.hudBackground)
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Text(
                                    text = msg,
                                    color = TBDPlayerUi.textPrimary,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            Spacer(Modifier.height(22.dp))
                        }

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(m.centerRowSpacing),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {

                            // While a status label shows, this button gets activeFactor 0.35
                            // instead of 1. Its onClick stays wired, so taps still reach
                            // onRewind10.
                            TBDPlayerIconTouchButton(
                                icon = Icons.Filled.Replay10,
                                contentDescription = "Back 10s",
                                onClick = onRewind10,
                                activeFactor = if (centerPlaybackStatusLabel == null) 1f else 0.35f,
                                size = m.centerSkipSize,
                                iconSize = m.centerSkipIcon,
                            )


                            // Pause appears only while playing with no status label. In every
                            // other case, including isPlaying being true while a label shows, the
                            // icon is PlayArrow. Either icon calls the same onPlayPause, so the
                            // caller decides what a tap does.
                            TBDPlayerPrimaryTouchButton(
                                icon =
                                    if (centerPlaybackStatusLabel == null && isPlaying) {
                                        Icons.Filled.Pause
                                    } else {
                                        Icons.Filled.PlayArrow
                                    },
                                contentDescription =
                                    when {
                                        // The accessibility text uses the same condition as the
                                        // icon above, so the spoken action always matches what is
                                        // drawn.
                                        isPlaying && centerPlaybackStatusLabel == null -> "Pause"
                                        else -> "Play"
                                    },
                                onClick = onPlayPause,
                                size = m.primaryPlaySize,
                                iconSize = m.primaryPlayIcon,
                            )

                            // This gets the same dimming rule as the rewind button, so both skip
                            // buttons always share one activeFactor.
                            TBDPlayerIconTouchButton(
                                icon = Icons.Filled.Forward10,
                                contentDescription = "Forward 10s",
                                onClick = onForward10,
                                activeFactor = if (centerPlaybackStatusLabel == null) 1f else 0.35f,
                                size = m.centerSkipSize,
                                iconSize = m.centerSkipIcon,
                            )

                        }
                    }
                }


                // —— BOTTOM ——
                Column(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(Color.Transparent, TBDPlayerUi.bottomScrim),
                            ),
                        )
                        .padding(
                            start = m.bottomPaddingH,
                            top = m.bottomPaddingV * 0.75f,
                            end = m.bottomPaddingH,
                            bottom = m.bottomPaddingV,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    // This is the time row. For live streams the left slot shows a red LIVE badge
                    // and the right slot is empty. Otherwise it shows current time on the left and
                    // duration on the right.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // The badge replaces the current time instead of sitting beside it,
                        // because a live stream has no fixed position to report.
                        if (isLive) {
                            Box(
                                modifier =
                                    Modifier
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(TBDPlayerUi.liveRed)
                                        .padding(horizontal = 7.dp, vertical = 3.dp),
                            ) {
                                Text(
                                    text = "LIVE",
                                    color = Color.White,
                                    fontSize = m.liveBadgeFontSize,
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 0.6.sp,
                                )
                            }
                        } else {
                            Text(
                                text = currentPlaybackTimeText,
                                color = TBDPlayerUi.textPrimary,
                                fontSize = m.timeFontSize,
                                fontWeight = FontWeight.Medium,
                            )
                        }

                        // This weighted spacer takes all free width, pinning the duration text to
                        // the right edge.
                        Spacer(Modifier.weight(1f))

                        // The duration is hidden for live streams, matching the LIVE badge taking
                        // the place of the current time.
                        if (!isLive) {
                            Text(
                                text = durationTimeText,
                                color = TBDPlayerUi.textSecondary,
                                fontSize = m.timeFontSize,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                    // This gap between the time row and the bar uses the centerBrandSpacing
                    // metric.
                    Spacer(Modifier.height(m.centerBrandSpacing))

                        // The interactive seek bar appears only for non-live content with no
                        // status label. Seeking is not offered for live streams or while a message
                        // is shown.
                        val showTimelineProgress =
                            centerPlaybackStatusLabel == null && !isLive

                        if (showTimelineProgress) {
                            TBDIosSeekBar(
                                value = seekProgressFraction,
                                onValueChange = onSeekProgressChange,
                                metrics = m,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        } else {
                            // In place of the seek bar, this draws a static 2 dp track the same
                            // height as the real one, so the bottom band keeps a similar look.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(2.dp)
                                    .clip(RoundedCornerShape(1.dp))
                                    .background(TBDPlayerUi.trackInactive),
                            ) {
                                // The track is fully filled only when there is no label, which
                                // here means the stream is live. With a label present, only the
                                // inactive track shows, whether live or not.
                                if (centerPlaybackStatusLabel == null) {
                                    Box(
                                        Modifier
                                            .fillMaxWidth()
                                            .height(2.dp)
                                            .background(TBDPlayerUi.trackActive),
                                    )
                                }
                            }
                        }

                }
            }
        }
    }
}

/**
 * Seek bar drawn as three stacked layers: the track with its filled part, a round thumb, and a
 * transparent gesture layer on top. It never stores the position. Taps and drags report a new
 * fraction through onValueChange, and the thumb moves only when the caller passes that fraction
 * back as value.
 */
@Composable
private fun TBDIosSeekBar(
    value: Float,
    onValueChange: (Float) -> Unit,
    metrics: TBDPlayerMetrics,
    modifier: Modifier = Modifier,
) {
    // Clamping keeps the fill and thumb inside the track if the caller passes a value below 0 or
    // above 1. For example, 1.3 is drawn as 1.
    val fraction = value.coerceIn(0f, 1f)
    // The dragging flag is local, remembered UI state. It only chooses the thumb size and never
    // affects the reported value.
    var isDragging by remember { mutableStateOf(false) }
    val thumb = if (isDragging) metrics.seekThumbDragging else metrics.seekThumbNormal

    // BoxWithConstraints supplies maxWidth for placing the thumb. The box is seekTouchHeight tall
    // while the visible track is 2 dp, which gives a larger touch target than the line itself.
    BoxWithConstraints(
        modifier =
            modifier
                .height(metrics.seekTouchHeight),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.dp)
                .clip(RoundedCornerShape(1.dp))
                .background(TBDPlayerUi.trackInactive)
                .align(Alignment.CenterStart),
        ) {
            // fillMaxWidth(fraction) draws the played part as a share of the track width. For
            // example, 0.25 fills a quarter of it.
            Box(
                Modifier
                    .fillMaxWidth(fraction)
                    .height(2.dp)
                    .background(TBDPlayerUi.trackActive),
            )
        }
        // The thumb is centred on the end of the fill: x = maxWidth × fraction − thumb / 2. On a
        // 300 dp bar at 0.5 with a 12 dp thumb, that is 150 − 6 = 144 dp. At 0 and 1, half the
        // thumb extends past the ends of the track.
        Box(
            Modifier
                .offset(
                    x = maxWidth * fraction - (thumb / 2),
                    y = 0.dp,
                )
                .size(thumb)
                .clip(CircleShape)
                .background(TBDPlayerUi.trackActive),
        )
        // The gesture layer is drawn last, so it sits above the track and thumb and receives the
        // touches. Dividing the touch x by size.width, both in pixels, gives the fraction. For
        // example, a tap at 75 px on a 300 px bar reports 0.25. Drags report the absolute finger
        // position on every move, not a delta, so the value follows the finger directly.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Tap on the track to seek.
                    detectTapGestures { offset ->
                        onValueChange((offset.x / size.width).coerceIn(0f, 1f))
                    }
                }
                .pointerInput(Unit) {
                    // Drag to seek; the thumb grows while dragging.
                    detectHorizontalDragGestures(
                        onDragStart = { isDragging = true },
                        onDragEnd = { isDragging = false },
                        onDragCancel = { isDragging = false },
                    ) { change, _ ->
                        onValueChange((change.position.x / size.width).coerceIn(0f, 1f))
                    }
                },
        )
    }
}

/**
 * Horizontal strip of quality chips. The chip whose index equals selectedQualityIndex gets a faint
 * white pill background and full-white text, while the others are transparent with 87% white text.
 * Tapping any chip, including the selected one, reports its index through onQualitySelected.
 */
@Composable
private fun TBDQualityOverlayRow(
    qualityOptions: List<StreamQualityOption>,
    selectedQualityIndex: Int,
    onQualitySelected: (Int) -> Unit,
    m: TBDPlayerMetrics,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(m.qualityChipSpacing),
    ) {
        // Items are keyed by qualityItemKey, so the row can track each chip by its key instead of
        // only by its position.
        items(
            count = qualityOptions.size,
            key = { i -> qualityItemKey(i, qualityOptions[i]) },
        ) { index ->
            val selected = index == selectedQualityIndex
            Box(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(
                            if (selected) {
                                Color.White.copy(alpha = 0.16f)
                            } else {
                                Color.Transparent
                            },
                        )
                        .clickable { onQualitySelected(index) }
                        .padding(horizontal = m.qualityChipPaddingH, vertical = m.qualityChipPaddingV), // 🔥 responsive padding
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = qualityOptions[index].label,
                    color = if (selected) Color.White else Color.White.copy(alpha = 0.87f),
                    style =
                        TextStyle(
                            fontSize = m.qualityChipFontSize, // 🔥 responsive text
                            fontWeight = FontWeight.Medium,
                        ),
                )
            }
        }
    }
}

/**
 * Builds a chip key from label, streamUrl and position, for example "720p_" + the URL + "_2" for
 * index 2. The index suffix keeps keys distinct even when two options share both label and URL,
 * because a lazy list needs every key in it to be unique.
 */
private fun qualityItemKey(
    index: Int,
    option: StreamQualityOption,
): Any {
    val stable = option.label + "_" + option.streamUrl
    return stable + "_" + index.toString()
}

/**
 * Top-right action icons. Both branches below render the same order: refresh, volume, lock, the
 * mini-player icon when showPip is true, then aspect ratio. When m.scrollableTopActions is set,
 * the icons sit in a LazyRow capped at 48% of the screen width, so they scroll instead of crowding
 * the title. For example, a 400 dp screen gives a 192 dp maximum.
 */
@Composable
private fun TopActionsRow(
    m: TBDPlayerMetrics,
    showPip: Boolean,
    isMuted: Boolean,
    aspectLabel: String,
    onRefresh: () -> Unit,
    onVolume: () -> Unit,
    onLock: () -> Unit,
    onPip: () -> Unit,
    onAspect: () -> Unit,
) {
    if (m.scrollableTopActions) {
        LazyRow(
            modifier = Modifier.widthIn(max = (m.screenWidthDp * 0.48f).dp),
            horizontalArrangement = Arrangement.spacedBy(m.topIconSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item {
                TopIcon(
                    Icons.Filled.Refresh,
                    "Refresh",
                    onRefresh,
                    m = m,
                )
            }
            // The icon switches between VolumeOff and VolumeUp with isMuted, while the description
            // stays "Volume".
            item {
                TopIcon(
                    if (isMuted) {
                        Icons.AutoMirrored.Filled.VolumeOff
                    } else {
                        Icons.AutoMirrored.Filled.VolumeUp
                    },
                    "Volume",
                    onVolume,
                    m = m,
                )
            }
            item {
                TopIcon(
                    Icons.Filled.LockOpen,
                    "Lock",
                    onLock,
                    m = m,
                )
            }
            // The mini-player action is added only when showPip is true, so the row has four or
            // five icons.
            if (showPip) {
                item {
                    TopIcon(
                        Icons.Filled.PictureInPictureAlt,
                        "Mini player",
                        onPip,
                        m = m,
                    )
                }
            }
            // aspectLabel doubles as the content description, so screen readers announce the
            // current mode, which is "Fill" by default.
            item {
                TopIcon(
                    Icons.Filled.AspectRatio,
                    aspectLabel,
                    onAspect,
                    m = m,
                )
            }
        }
    } else {
        // This is the non-scrolling layout. It must keep the same icons, order and conditions as
        // the LazyRow branch above, or the two screen classes will differ.
        Row(
            horizontalArrangement = Arrangement.spacedBy(m.topIconSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            
            TopIcon(Icons.Filled.Refresh, "Refresh", onRefresh, m = m)

            TopIcon(
                if (isMuted) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                "Volume",
                onVolume,
                m = m,
            )
            TopIcon(Icons.Filled.LockOpen, "Lock", onLock, m = m)
            if (showPip) {
                TopIcon(Icons.Filled.PictureInPictureAlt, "Mini player", onPip, m = m)
            }
            TopIcon(Icons.Filled.AspectRatio, aspectLabel, onAspect, m = m)
        }
    }
}

/**
 * Wraps the shared icon button with the top-bar icon and touch sizes, so every top action gets the
 * same dimensions from the metrics.
 */
@Composable
private fun TopIcon(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    m: TBDPlayerMetrics,
) {
    TBDPlayerIconTouchButton(
        icon = icon,
        contentDescription = contentDescription,
        onClick = onClick,
        iconSize = m.topIconInner,
        size = m.topIconSize,
    )
}
