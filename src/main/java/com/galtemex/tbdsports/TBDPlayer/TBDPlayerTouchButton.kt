/*
 * Draws three press-animated touch buttons for the player: a selectable pill chip, a circular icon
 * button, and a larger circular primary button. Each one remembers a MutableInteractionSource,
 * collects its pressed state, and uses that flag to drive animateFloatAsState values for scale and
 * background alpha. Ripples are turned off with indication = null, so these animations are the
 * only visual press feedback. Each click runs through a private helper that fires haptic feedback
 * before calling onClick. The primary button also animates icon swaps through AnimatedContent.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import unnamed.clipRounded

/**
 * Chip: accentBlue background when selected, glassLight when not; pressing adjusts the background
 * alpha
 */
@Composable
fun TBDPlayerChipTouchButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    m: TBDPlayerMetrics = LocalTBDPlayerMetrics.current
) {
    // Read from the composition local and passed into the click helper, which fires the haptic
    // before onClick runs.
    val haptic         = LocalHapticFeedback.current
    // Remembered so the same source survives recomposition; a fresh source on each pass would lose
    // any press in progress and leave pressed stuck at false.
    val interactionSrc = remember { MutableInteractionSource() }
    // True from touch-down until release or cancel; the scale and background animations below both
    // key off this single flag.
    val pressed        by interactionSrc.collectIsPressedAsState()

    // Shrinks slightly while pressed
    val scale by animateFloatAsState(
        targetValue   = if (pressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label         = "chipScale"
    )
    // A selected chip lowers its alpha a little while pressed; an unselected one brightens a little
    val bgFactor by animateFloatAsState(
        targetValue   = when {
            // Worked values: an unselected chip rests at 0.50 glassLight alpha and rises to 0.62
            // when pressed, while a selected chip rests at 1.0 accentBlue alpha and drops to 0.88
            // when pressed.
            selected && pressed -> 0.88f
            selected            -> 1.0f
            pressed             -> 0.62f
            else                -> 0.50f
        },
        animationSpec = tween(200),
        label         = "chipBg"
    )
    // Keyed on haptic and onClick so the wrapper lambda is rebuilt only when one of them changes;
    // a caller passing a new onClick is never left with a stale one.
    val onChipClick = remember(haptic, onClick) { { chipTouchHapticClick(haptic, onClick) } }
    // scale only affects drawing, not layout, so neighbours do not shift while the chip shrinks.
    // Padding comes last, which places it inside the background and clickable area, so the whole
    // padded pill takes taps.
    Box(
        modifier = modifier
            .scale(scale)
            .shadow(4.dp, RoundedCornerShape(22.dp), ambientColor = Color.Black.copy(alpha = 0.4f))
            .clipRounded(22f)
            .background(
                if (selected) TBDPlayerUi.accentBlue.copy(alpha = bgFactor)
                else          TBDPlayerUi.glassLight.copy(alpha = bgFactor)
            )
            .border(
                1.dp,
                if (selected) Color.Transparent else TBDPlayerUi.iconButtonBorder,
                RoundedCornerShape(22.dp)
            )
            .clickable(
                interactionSource = interactionSrc,
                indication        = null,
                onClick           = onChipClick
            )
            .padding(horizontal = m.qualityChipPaddingH, vertical = m.qualityChipPaddingV)
    ) {
        // No horizontal arrangement is set, so the optional icon and the text sit side by side,
        // centred vertically.
        Row(
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // The icon's contentDescription is null, so the Text alone labels the chip for
            // accessibility.
            if (leadingIcon != null) {
                Icon(
                    imageVector        = leadingIcon,
                    contentDescription = null,
                    tint               = Color.White,
                    modifier           = Modifier.padding(end = 4.dp).size(m.qualityChipIconSize)
                )
            }
            // maxLines = 1 keeps the chip single-line; the font weight is a second cue, besides
            // colour, that shows selection.
            Text(
                text       = text,
                color      = Color.White,
                fontSize   = m.qualityChipFontSize,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                maxLines   = 1
            )
        }
    }
}

/**
 * activeFactor is clamped to 0.85..1 before it scales the resting alpha. For example, activeFactor
 * 0.5 clamps to 0.85 and gives 0.58 × 0.85 ≈ 0.49, while any value of 1 or more gives 0.58. A
 * press always targets 0.74, whatever the factor.
 */
@Composable
fun TBDPlayerIconTouchButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    iconSize: Dp = 24.dp,
    activeFactor: Float = 1f
) {
    val haptic         = LocalHapticFeedback.current
    val interactionSrc = remember { MutableInteractionSource() }
    val pressed        by interactionSrc.collectIsPressedAsState()

    // Outer layer: shrinks to 0.90x and weakens its shadow while pressed; indication=null, so no
    // click ripple
    val scale by animateFloatAsState(
        targetValue   = if (pressed) 0.90f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label         = "iconBtnScale"
    )
    // Background opacity: rises smoothly while pressed
    val bgAlpha by animateFloatAsState(
        targetValue   = if (pressed) 0.74f else (0.58f * activeFactor.coerceIn(0.85f, 1f)),
        animationSpec = tween(200),
        label         = "iconBtnBg"
    )
    // Inner layer: shrinks to 0.92f while pressed
    val innerScale by animateFloatAsState(
        targetValue   = if (pressed) 0.92f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label         = "iconInnerScale"
    )
    // Same keyed remember as the chip; only this button's helper differs.
    val onIconClick = remember(haptic, onClick) { { iconTouchHapticClick(haptic, onClick) } }
    // size is set before scale, so the layout slot stays at the full size while the drawn circle
    // shrinks. The shadow elevation jumps between 8 dp and 4 dp with no animation, unlike the
    // scale and alpha.
    Box(
        modifier = modifier
            .size(size)
            .scale(scale)
            .shadow(
                elevation    = if (pressed) 4.dp else 8.dp,
                shape        = CircleShape,
                ambientColor = Color.Black.copy(alpha = 0.55f),
                spotColor    = Color.Black.copy(alpha = 0.65f)
            )
            .clip(CircleShape)
            .background(TBDPlayerUi.iconButtonBg.copy(alpha = bgAlpha))
            .border(1.dp, TBDPlayerUi.iconButtonBorder, CircleShape)
            .clickable(
                interactionSource = interactionSrc,
                indication        = null,
                onClick           = onIconClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon has its own scale on top of the outer one, so a pressed icon is drawn at about
        // 0.90 × 0.92 ≈ 0.83 of its resting size.
        Icon(
            imageVector        = icon,
            contentDescription = contentDescription,
            tint               = TBDPlayerUi.iconTint,
            modifier           = Modifier.size(iconSize).scale(innerScale)
        )
    }
}

/**
 * Unlike the icon button, this one has no activeFactor. Its background alpha falls from 0.94 to
 * 0.82 while pressed, and it shrinks only to 0.92.
 */
@Composable
fun TBDPlayerPrimaryTouchButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 76.dp,
    iconSize: Dp = 38.dp
) {
    val haptic         = LocalHapticFeedback.current
    val interactionSrc = remember { MutableInteractionSource() }
    val pressed        by interactionSrc.collectIsPressedAsState()

    val scale by animateFloatAsState(
        targetValue   = if (pressed) 0.92f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label         = "primaryBtnScale"
    )
    val bgAlpha by animateFloatAsState(
        targetValue   = if (pressed) 0.82f else 0.94f,
        animationSpec = tween(200),
        label         = "primaryBtnBg"
    )
    // Same keyed remember, but it routes through the helper that uses the LongPress haptic type.
    val onPrimaryClick = remember(haptic, onClick) { { primaryTouchHapticClick(haptic, onClick) } }
    // The AnimatedContent inside uses only the description as contentKey. A new icon that keeps
    // the same description is therefore drawn in place with no swap transition.
    Box(
        modifier = modifier
            .size(size)
            .scale(scale)
            .shadow(
                elevation    = if (pressed) 6.dp else 12.dp,
                shape        = CircleShape,
                ambientColor = Color.Black.copy(alpha = 0.5f),
                spotColor    = Color.Black.copy(alpha = 0.6f)
            )
            .clip(CircleShape)
            .background(TBDPlayerUi.primaryButtonBg.copy(alpha = bgAlpha))
            .border(1.dp, Color.White.copy(alpha = 0.85f), CircleShape)
            .clickable(
                interactionSource = interactionSrc,
                indication        = null,
                onClick           = onPrimaryClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Primary button: when contentDescription changes, the icon switches with a fade + scale
        // transition
        AnimatedContent(
            targetState   = icon to contentDescription,
            transitionSpec = { primaryIconSwapTransform() },
            contentKey    = { it.second },
            label         = "primaryIconSwap"
        ) { (shownIcon, shownDescription) ->
            Icon(
                imageVector        = shownIcon,
                contentDescription = shownDescription,
                tint               = TBDPlayerUi.primaryIconTint,
                modifier           = Modifier.size(iconSize)
            )
        }
    }
}

/**
 * Haptic fires first, so the feedback lands at the moment of the tap, before any work that onClick
 * does.
 */
private fun chipTouchHapticClick(haptic: HapticFeedback, onClick: () -> Unit) {
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    onClick()
}

/**
 * Identical in behaviour to chipTouchHapticClick; it is kept as a separate function so icon
 * buttons can change their feedback without affecting chips.
 */
private fun iconTouchHapticClick(haptic: HapticFeedback, onClick: () -> Unit) {
    // Non-primary button: light tap feedback
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    onClick()
}

private fun primaryTouchHapticClick(haptic: HapticFeedback, onClick: () -> Unit) {
    // Primary button: long-press type haptic feedback
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    // onClick runs after the haptic call, the same order as the other two helpers.
    onClick()
}

/**
 * togetherWith runs the enter and exit at the same time. The outgoing icon fades and shrinks to
 * 0.72 in 140 ms, while the incoming one fades in over 200 ms and grows from 0.72 over 220 ms, so
 * the old icon is gone well before the new one reaches full size.
 */
private fun AnimatedContentTransitionScope<*>.primaryIconSwapTransform(): ContentTransform =
    (fadeIn(tween(200)) + scaleIn(tween(220), initialScale = 0.72f)) togetherWith
        (fadeOut(tween(140)) + scaleOut(tween(140), targetScale = 0.72f))
