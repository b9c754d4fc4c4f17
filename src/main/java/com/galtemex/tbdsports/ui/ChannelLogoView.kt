/*
 * Draws a channel's logo in Compose, falling back to a tile with coloured initials.
 * ChannelLogoView trims the URL and checks it with M3uParser.isLoadableLogoUrl. If the check
 * fails, it shows the fallback tile straight away. Otherwise Coil's SubcomposeAsyncImage loads the
 * request from buildChannelLogoRequest, showing the tile with a spinner while loading and the
 * plain tile on error. The tile's colour and initials come only from the name, so equal names
 * always get identical tiles.
 */
package com.galtemex.tbdsports.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.galtemex.tbdsports.data.iptv.M3uParser
import kotlin.math.abs

/**
 * Ten-entry palette; colorForChannel maps each name to one of these by index.
 */
private val channelAvatarColors = listOf(
    Color(0xFF26A69A), Color(0xFFEF5350), Color(0xFF42A5F5), Color(0xFF66BB6A),
    Color(0xFFAB47BC), Color(0xFFFF7043), Color(0xFF5C6BC0), Color(0xFF8D6E63),
    Color(0xFFEC407A), Color(0xFF29B6F6),
)

internal fun colorForChannel(name: String): Color {
    // hashCode may be negative, so the remainder lies in -9..9 and abs folds it into 0..9; for
    // example a hash of -23 gives -3, so index 3.
    val idx = abs(name.hashCode() % channelAvatarColors.size)
    return channelAvatarColors[idx]
}

/** Two-letter initials for logo fallback tiles (first and second word when possible). */
internal fun channelInitials(name: String): String {
    // Trimming only affects the word split; the fallback loop below scans the raw name but keeps
    // only letters and digits, so surrounding whitespace cannot leak in.
    val trimmed = name.trim()
    val words = trimmed.split(Regex("\\s+")).filter { it.isNotBlank() }
    // "Sky Sports" gives "SS"; if either of the first two words has no letter or digit, as in "-
    // News", this branch is skipped and the letter scan gives "NE".
    if (words.size >= 2) {
        val first = words[0].firstOrNull { it.isLetterOrDigit() }
        val second = words[1].firstOrNull { it.isLetterOrDigit() }
        if (first != null && second != null) return "$first$second".uppercase()
    }
    val letters = buildString {
        for (c in name) {
            if (c.isLetterOrDigit()) append(c)
        }
    }
    // A single alphanumeric character such as "A" returns "A"; a name with none, including an
    // empty one, returns "?".
    return when {
        letters.length >= 2 -> letters.take(2).uppercase()
        letters.isNotEmpty() -> letters.uppercase()
        else -> "?"
    }
}

@Composable
fun ChannelLogoFallback(
    name: String,
    modifier: Modifier = Modifier,
    textSize: TextUnit = 20.sp,
    shape: RoundedCornerShape = RoundedCornerShape(4.dp),
) {
    val initials = channelInitials(name)
    val bg = colorForChannel(name)
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        bg.copy(alpha = 0.92f),
                        bg.copy(alpha = 0.58f),
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A single line with clipping, so the initials are cut at the tile edge rather than
        // wrapped or ellipsized.
        Text(
            text = initials,
            color = Color.White,
            fontSize = textSize,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
    }
}

/**
 * Shows channel logo with graceful fallback:
 * - placeholder while loading (colored initials with a spinner)
 * - colored initials tile on load failure
 */
@Composable
fun ChannelLogoView(
    name: String,
    logoUrl: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    fallbackTextSize: TextUnit = 20.sp,
    fallbackShape: RoundedCornerShape = RoundedCornerShape(4.dp),
) {
    val ctx = LocalContext.current
    // A null URL becomes an empty string, so the loadability check always receives a non-null
    // value.
    val url = logoUrl?.trim().orEmpty()
    val loadable = M3uParser.isLoadableLogoUrl(url)

    // The non-loadable path passes the caller's modifier unchanged, while the image path below
    // adds fillMaxSize to it.
    if (!loadable) {
        ChannelLogoFallback(
            name = name,
            modifier = modifier,
            textSize = fallbackTextSize,
            shape = fallbackShape,
        )
        return
    }

    SubcomposeAsyncImage(
        model = buildChannelLogoRequest(ctx, url),
        contentDescription = name,
        modifier = modifier.fillMaxSize(),
        contentScale = contentScale,
        loading = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                ChannelLogoFallback(
                    name = name,
                    modifier = Modifier.fillMaxSize(),
                    textSize = fallbackTextSize,
                    shape = fallbackShape,
                )
                // Box draws children in order, so this spinner, sized to 28% of the box, sits on
                // top of the initials tile.
                CircularProgressIndicator(
                    modifier = Modifier.fillMaxSize(0.28f),
                    strokeWidth = 2.dp,
                    color = Color.White.copy(alpha = 0.85f),
                )
            }
        },
        error = {
            ChannelLogoFallback(
                name = name,
                modifier = Modifier.fillMaxSize(),
                textSize = fallbackTextSize,
                shape = fallbackShape,
            )
        },
        success = { SubcomposeAsyncImageContent() },
    )
}
