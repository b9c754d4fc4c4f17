/*
 * Derives every size used by the player controls from the screen's dimensions in dp. from() sorts
 * the short edge into a device class and picks a scale factor for that class. Each control size is
 * the scaled base value capped at a fraction of the short edge, while text sizes are only scaled.
 * rememberTBDPlayerMetrics builds this from the current configuration, and LocalTBDPlayerMetrics
 * carries it to the controls, falling back to a 640x360 screen.
 */
package com.galtemex.tbdsports.TBDPlayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Player metrics explicitly provided, falling back to the default metrics. */
val LocalTBDPlayerMetrics = staticCompositionLocalOf { TBDPlayerMetrics.default() }

/**
 * Builds metrics from the current configuration's screen width and height in dp; pipSupported only
 * affects the top-action scroll decision.
 */
@Composable
fun rememberTBDPlayerMetrics(pipSupported: Boolean = true): TBDPlayerMetrics {
    val configuration = LocalConfiguration.current
    val widthDp = configuration.screenWidthDp
    val heightDp = configuration.screenHeightDp
    // Keyed on screen size and PiP support, so metrics are recomputed after rotation, resize or a
    // change of PiP support and reused otherwise.
    return remember(widthDp, heightDp, pipSupported) {
        TBDPlayerMetrics.from(widthDp, heightDp, pipSupported)
    }
}

/**
 * Every dimension the controls overlay needs, derived purely from screen size.
 */
data class TBDPlayerMetrics(
    val deviceClass: TBDPlayerDeviceClass,
    val screenWidthDp: Int,
    val screenHeightDp: Int,

    // — Top bar —————————————————————————————————————————————
    val horizontalPadding: Dp,
    val topIconSize: Dp,
    val topIconInner: Dp,
    val topIconSpacing: Dp,
    val scrollableTopActions: Boolean,

    // — Back button / title —————————————————————————————————
    val backButtonSize: Dp,
    val backIconSize: Dp,
    val titleFontSize: TextUnit,
    val titlePaddingH: Dp,

    // — Center —————————————————————————————————————————————
    val centerSkipSize: Dp,
    val centerSkipIcon: Dp,
    val primaryPlaySize: Dp,
    val primaryPlayIcon: Dp,
    val centerRowSpacing: Dp,
    val centerBrandSpacing: Dp,

    // — Bottom —————————————————————————————————————————————
    val bottomPaddingH: Dp,
    val bottomPaddingV: Dp,
    val timeFontSize: TextUnit,
    val liveBadgeFontSize: TextUnit,
    val seekTouchHeight: Dp,
    val seekThumbNormal: Dp,
    val seekThumbDragging: Dp,

    // — Gesture HUD / lock ——————————————————————————————————
    val gestureHudWidth: Dp,
    val gestureHudIcon: Dp,
    val gestureHudFontSize: TextUnit,
    val lockButtonSize: Dp,
    val lockIconSize: Dp,

    // — Branding —————————————————————————————————————————————
    val brandFontSize: TextUnit,
    val qualityChipSpacing: Dp,
    val qualityChipFontSize: TextUnit,
    val qualityChipIconSize: Dp,
    val qualityChipPaddingH: Dp,
    val qualityChipPaddingV: Dp,
) {
    companion object {

        /**
         * A 640x360 screen gives a shortEdge of 360, so the Phone class with scale 1.00.
         */
        fun default(): TBDPlayerMetrics = from(640, 360, true)

        fun from(
            screenWidthDp: Int,
            screenHeightDp: Int,
            pipSupported: Boolean = true,
        ): TBDPlayerMetrics {
            // Basing the class and the caps on the short and long edge means swapping width and
            // height yields the same sizes.
            val shortEdge = minOf(screenWidthDp, screenHeightDp)
            val longEdge = maxOf(screenWidthDp, screenHeightDp)
            // Thresholds are inclusive lower bounds: a short edge of 412 is Phone, 480 is
            // LargePhone, 600 or more is Tablet, and anything below 360 is CompactPhone.
            val deviceClass = when {
                shortEdge >= 600 -> TBDPlayerDeviceClass.Tablet
                shortEdge >= 480 -> TBDPlayerDeviceClass.LargePhone
                shortEdge >= 360 -> TBDPlayerDeviceClass.Phone
                else -> TBDPlayerDeviceClass.CompactPhone
            }
            // This factor multiplies every base size; text sizes use it alone, with no cap.
            val scale: Float = when (deviceClass) {
                TBDPlayerDeviceClass.Tablet -> 1.18f
                TBDPlayerDeviceClass.LargePhone -> 1.06f
                TBDPlayerDeviceClass.Phone -> 1.00f
                TBDPlayerDeviceClass.CompactPhone -> 0.92f
            }

            // s(base, rel) gives base*scale, but never more than rel times the short edge; on a
            // 360 dp Phone, s(84, 0.210) is min(84, 75.6) = 75.6 dp.
            fun s(base: Float, rel: Float): Dp = scaledDp(base, scale, shortEdge, rel)

            fun t(base: Float): TextUnit = scaledSp(base, scale)
            // Counts one extra top action when PiP is supported; the count only feeds the scroll
            // check below.
            val actionCount = if (pipSupported) 5 else 4
            // Uses the same base and fraction as topIconSize, so the width estimate matches the
            // icons that are drawn.
            val iconSize = scaledDp(50f, scale, shortEdge, 0.125f)
            val spacing = when (deviceClass) {
                TBDPlayerDeviceClass.Tablet -> Dp(10f)
                TBDPlayerDeviceClass.CompactPhone -> Dp(6f)
                else -> Dp(8f)
            }
            // Top actions scroll when they would take more than 42% of the long edge
            val actionsWidth = Dp((iconSize + spacing).value * actionCount)
            // For the default 640x360: iconSize = min(50, 45) = 45, spacing 8, actionsWidth = 53*5
            // = 265 dp against a limit of 640*0.42 = 268.8 dp, so the actions do not scroll.
            val scrollable = actionsWidth > Dp(longEdge * 0.42f)
            return TBDPlayerMetrics(
                deviceClass = deviceClass,
                screenWidthDp = screenWidthDp,
                screenHeightDp = screenHeightDp,

                horizontalPadding = s(14f, 0.040f),
                topIconSize = s(50f, 0.125f),
                topIconInner = s(26f, 0.062f),
                topIconSpacing = spacing,
                scrollableTopActions = scrollable,

                backButtonSize = s(50f, 0.125f),
                backIconSize = s(26f, 0.065f),
                titleFontSize = t(15f),
                titlePaddingH = s(8f, 0.022f),

                centerSkipSize = s(58f, 0.145f),
                centerSkipIcon = s(34f, 0.085f),
                primaryPlaySize = s(84f, 0.210f),
                primaryPlayIcon = s(42f, 0.105f),
                centerRowSpacing = when (deviceClass) {
                    // Tablets get a wider base and compact phones a narrower one, each still
                    // capped by the short edge.
                    TBDPlayerDeviceClass.Tablet -> s(36f, 0.090f)
                    TBDPlayerDeviceClass.CompactPhone -> s(18f, 0.050f)
                    else -> s(28f, 0.070f)
                },
                centerBrandSpacing = s(10f, 0.028f),

                bottomPaddingH = s(22f, 0.055f),
                bottomPaddingV = s(22f, 0.055f),
                timeFontSize = t(13f),
                liveBadgeFontSize = t(11f),
                seekTouchHeight = s(44f, 0.110f),
                seekThumbNormal = s(10f, 0.028f),
                seekThumbDragging = s(16f, 0.042f),

                gestureHudWidth = Dp(minOf(longEdge * 0.38f, 280f * scale)),
                gestureHudIcon = s(24f, 0.060f),
                gestureHudFontSize = t(14f),
                lockButtonSize = s(72f, 0.180f),
                lockIconSize = s(34f, 0.085f),

                brandFontSize = t(11f),
                qualityChipSpacing = when (deviceClass) {
                    // Chip spacing is a fixed dp value and is not scaled.
                    TBDPlayerDeviceClass.CompactPhone -> Dp(6f)
                    else -> Dp(8f)
                },
                qualityChipFontSize = t(10f),
                qualityChipIconSize = s(11f, 0.028f),
                qualityChipPaddingH = s(10f, 0.028f),
                qualityChipPaddingV = s(5f, 0.016f),
            )
        }

        /**
         * On small screens the fraction cap wins; on large screens base*scale is smaller, as with
         * a Tablet whose short edge is 800 dp: s(84, 0.210) = min(99.12, 168) = 99.12 dp.
         */
        private fun scaledDp(
            base: Float,
            scale: Float,
            shortEdge: Int,
            maxFraction: Float,
        ): Dp = Dp(minOf(base * scale, shortEdge * maxFraction))

        /**
         * Returns sp units, so the user's font scale still applies on top of this factor when text
         * is drawn.
         */
        private fun scaledSp(base: Float, scale: Float): TextUnit = (base * scale).sp
    }
}
