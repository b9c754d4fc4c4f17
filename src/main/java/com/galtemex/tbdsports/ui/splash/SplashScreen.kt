/*
 * Draws a splash screen: a near-black backdrop with two soft red radial glows, a pulsing ring
 * behind the brand icon, the two-color title and tagline, a progress bar that fills once, and a
 * version label. The main composable takes the version string directly, while the overload reads
 * it from the current Context through AppVersion and delegates to it. Two independent animations
 * drive the screen: a one-shot Animatable for the bar, started by a LaunchedEffect keyed on Unit,
 * and an infinite transition that pulses the ring's alpha. Nothing here navigates away; the bar
 * only reflects elapsed time.
 */
package com.galtemex.tbdsports.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.components.AppBrandIcon
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppRedDark
import com.galtemex.tbdsports.ui.theme.AppTextSecondary
import com.galtemex.tbdsports.util.AppVersion

import unnamed.glow

/**
 * Private to this file and used once, as the bottom layer that the glows in drawBehind are painted
 * over.
 */
private val SplashBlack = Color(0xFF060608)

/**
 * The version is shown with a "v" prefix, so passing "1.2.0" renders "v1.2.0".
 */
@Composable
fun SplashScreen(
    modifier: Modifier = Modifier,
    version: String,
) {
    // The value runs from 0 to 1. It is remembered so that recompositions, which happen on every
    // frame while the ring pulses, do not reset the bar to zero.
    val progress = remember { Animatable(0f) }
    // The alpha swings from 0.18 to 0.42 over 1400 ms. Reverse mode then plays it back down
    // instead of jumping to the start, so one full pulse takes 2800 ms.
    val infinite = rememberInfiniteTransition(label = "splashRing")
    val ringAlpha by infinite.animateFloat(
        initialValue = 0.18f,
        targetValue = 0.42f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "ringAlpha",
    )

    // Keyed on Unit, the effect runs once per entry into composition. If the screen leaves and
    // returns, the remembered Animatable is recreated and the bar fills again from zero.
    LaunchedEffect(Unit) {
        // Linear easing keeps the fill proportional to time. At 900 ms the bar is half full, about
        // 100 of its 200 dp.
        progress.animateTo(1f, animationSpec = tween(1800, easing = LinearEasing))
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(SplashBlack)
            .drawBehind {
                // Glow geometry scales with the drawn size, and drawBehind comes before
                // appScreenInsets in the chain. On a 400 by 800 px canvas, the main glow is
                // centered at (200, 304) with radius 288.
                val w = size.width
                val h = size.height
                // The gradient radius equals the circle radius, so the color reaches transparent
                // exactly at the circle's edge and leaves no hard rim.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            AppRed.copy(alpha = 0.22f),
                            AppRedDark.copy(alpha = 0.08f),
                            Color.Transparent,
                        ),
                        center = Offset(w * 0.5f, h * 0.38f),
                        radius = w * 0.72f,
                    ),
                    radius = w * 0.72f,
                    center = Offset(w * 0.5f, h * 0.38f),
                )
                // This second, smaller glow is centered at 85% of the width with a radius of 45%
                // of the width, so it extends past the right edge.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            AppRed.copy(alpha = 0.14f),
                            Color.Transparent,
                        ),
                        center = Offset(w * 0.85f, h * 0.92f),
                        radius = w * 0.45f,
                    ),
                    radius = w * 0.45f,
                    center = Offset(w * 0.85f, h * 0.92f),
                )
            }
            .appScreenInsets(),
    ) {
        // The weighted spacers split the leftover height 0.55 : 0.65 : 0.35. Out of 1.55 total
        // weight, the gap above the brand block gets about 35% of the free space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.weight(0.55f))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The ring is declared first, so it sits beneath the icon. At 112 dp against the
                // icon's size argument of 96 dp, it leaves 8 dp on each side.
                Box(contentAlignment = Alignment.Center) {
                    Box(
                        modifier = Modifier
                            .size(112.dp)
                            .alpha(ringAlpha)
                            .glow(28f)
                            .background(
                                Brush.linearGradient(listOf(AppRed, AppRedDark)),
                            ),
                    )
                    AppBrandIcon(size = 96.dp)
                }
                Spacer(Modifier.height(28.dp))
                // The title is one Text with two styled spans. Both halves share the 34 sp size
                // and centering, while the second half takes the accent red and tighter letter
                // spacing.
                Text(
                    buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp,
                            ),
                        ) {
                            append("TBD")
                        }
                        withStyle(
                            SpanStyle(
                                color = AppRed,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.5.sp,
                            ),
                        ) {
                            append("Sports")
                        }
                    },
                    fontSize = 34.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    text = stringResource(R.string.splash_tagline),
                    color = AppTextSecondary,
                    fontSize = 14.sp,
                    letterSpacing = 0.4.sp,
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.weight(0.65f))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The track is 200 dp wide, and the inner fill takes progress.value of that width,
                // so 0.25 gives a 50 dp fill. Both layers are clipped to a pill shape with 50
                // percent corners.
                Box(
                    modifier = Modifier
                        .width(200.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(50))
                        .background(AppBackground.copy(alpha = .9f)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Reading progress.value here makes this layout update on every animation
                    // frame. At 0 the fill has zero width and nothing of it shows.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress.value)
                            .height(3.dp)
                            .clip(RoundedCornerShape(50))
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        AppRedDark,
                                        AppRed,
                                        Color.White.copy(alpha = 0.85f),
                                    ),
                                ),
                            ),
                    )
                }
                Spacer(Modifier.height(18.dp))
                // The label is dimmed to 35% white so it stays secondary to the bar above it.
                Text(
                    text = "v$version",
                    color = Color.White.copy(alpha = 0.35f),
                    fontSize = 12.sp,
                    letterSpacing = 0.8.sp,
                )
            }

            Spacer(Modifier.weight(0.35f))
        }
    }
}

/**
 * This overload is for callers that have no version string. It reads the version from the current
 * Context through AppVersion.name and passes the modifier through unchanged.
 */
@Composable
fun SplashScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    SplashScreen(
        modifier = modifier,
        version = AppVersion.name(context),
    )
}
