/*
 * Renders one schedule entry as a rounded card with two rows. The top row holds a sport icon, the
 * schedule line, and either a live badge or the kickoff time. The bottom row holds the home team
 * on the left, a fixed "VS" block in the middle and the away team on the right.
 * LiveSportsScheduleCard is the public entry point: it evaluates item.isLiveMatch(now) once per
 * use and passes the result to ScheduleMetaRow for the badge, and to its own modifiers for colours
 * and clickability. No state is kept; everything is derived from the item and the caller's now
 * value on each recomposition.
 */
package com.galtemex.tbdsports.screens.LiveSports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SportsBaseball
import androidx.compose.material.icons.filled.SportsBasketball
import androidx.compose.material.icons.filled.SportsCricket
import androidx.compose.material.icons.filled.SportsFootball
import androidx.compose.material.icons.filled.SportsHockey
import androidx.compose.material.icons.filled.Sports
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.SportsTennis
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtemex.tbdsports.data.livesports.LiveStreamItem
import com.galtemex.tbdsports.ui.ChannelLogoView
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

import java.util.Locale

/**
 * Used for both the clip and the border so the outline follows the same rounded corners the
 * gradient is cut to.
 */
private val CardShape = RoundedCornerShape(16.dp)
/**
 * Shared by the logo box's clip and border and by ChannelLogoView, so the image, background and
 * outline all have matching corners.
 */
private val LogoShape = RoundedCornerShape(22.dp)

/**
 * Draws a pill containing a red dot and "LIVE". A 999.dp corner radius exceeds half of any
 * realistic height, so both ends become fully rounded.
 */
@Composable
private fun LiveBadge() {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(AppRed.copy(alpha = 0.18f))
            .border(1.dp, AppRed.copy(alpha = 0.45f), RoundedCornerShape(999.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(5.dp)
                .clip(CircleShape)
                .background(AppRed)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = "LIVE",
            color = AppRed,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp
        )
    }
}

@Composable
fun LiveSportsScheduleCard(
    item: LiveStreamItem,
    index: Int,
    now: Long,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The card accepts taps only when the match is live and has at least one source. For example,
    // a live item with an empty sources list still gets the red styling below but ignores taps.
    val canWatch = item.isLiveMatch(now) && item.sources.isNotEmpty()
    // Drives only the visual live state (gradient tint, border, badge) and does not depend on
    // whether sources exist.
    val liveMatch = item.isLiveMatch(now)

    // clip comes before background so the gradient is cut to CardShape. clickable comes before
    // padding so the padded area is part of the touch target.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(CardShape)
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        if (liveMatch) Color(0xFF1F181C) else Color(0xFF1C1C26),
                        AppSurface
                    )
                )
            )
            .border(
                1.dp,
                if (liveMatch) AppRed.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.08f),
                CardShape
            )
            .clickable(enabled = canWatch, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        ScheduleMetaRow(item = item, isLive = liveMatch)
        Spacer(Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // orEmpty turns a null team1 into "", so ifBlank falls back to item.title for both
            // null and blank names. Both team blocks take weight(1f), so they split the width that
            // the fixed centre block leaves over equally.
            TeamBlock(
                name = item.team1.orEmpty().ifBlank { item.title },
                logoUrl = item.team1Logo,
                isAway = false,
                modifier = Modifier.weight(1f)
            )

            MatchCenterBlock()

            // A missing or blank second team is shown as "TBD".
            TeamBlock(
                name = item.team2.orEmpty().ifBlank { "TBD" },
                logoUrl = item.team2Logo,
                isAway = true,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun MatchCenterBlock() {
    // The width is fixed at 34dp plus 6dp of padding on each side (46dp total), so the team blocks
    // keep the same share regardless of name lengths.
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .width(34.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "VS",
            color = Color.White.copy(alpha = 0.45f),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.4.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun ScheduleMetaRow(item: LiveStreamItem, isLive: Boolean) {
    // SpaceBetween together with the weighted left part keeps the badge or kickoff pinned to the
    // right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        val line = item.scheduleLine
        // Without a schedule line, the sport icon is also skipped; the weighted Spacer still fills
        // the left side so the right-hand element stays at the end.
        if (line != null) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = sportIcon(item.sport),
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = AppTextSecondary
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = line,
                    color = AppTextSecondary,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        } else {
            Spacer(Modifier.weight(1f))
        }

        // Live items show the badge instead of a kickoff time. Otherwise, the kickoff is shown
        // only when it is non-null and non-blank, and the right side is left empty when it is not.
        if (isLive) {
            LiveBadge()
        } else {
            item.localKickoffLine
                ?.takeIf { it.isNotBlank() }
                ?.let { kickoff ->
                    Text(
                        text = kickoff,
                        color = Color.White.copy(alpha = 0.88f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
        }
    }
}

/**
 * Lays out a logo and a name, mirrored for the away team so the two logos sit at the card's outer
 * edges and the names face the centre.
 */
@Composable
private fun TeamBlock(
    name: String,
    logoUrl: String?,
    isAway: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (isAway) Arrangement.End else Arrangement.Start
    ) {
        // The away side puts the text before the logo and end-aligns the row, which is the reverse
        // of the home branch below.
        if (isAway) {
            // weight(1f, fill = false) lets a long name shrink and ellipsize, but a short name
            // does not stretch. The logo therefore stays right next to the text instead of being
            // pushed away.
            Text(
                text = name,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false)
            )
            Spacer(Modifier.width(8.dp))
            TeamLogo(name = name, logoUrl = logoUrl)
        } else {
            TeamLogo(name = name, logoUrl = logoUrl)
            Spacer(Modifier.width(8.dp))
            Text(
                text = name,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false)
            )
        }
    }
}

/**
 * Draws a 44dp square tile with a faint background and border, and places the channel logo view
 * inside it.
 */
@Composable
private fun TeamLogo(name: String, logoUrl: String?) {
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(LogoShape)
            .background(Color.White.copy(alpha = 0.05f))
            .border(1.dp, Color.White.copy(alpha = 0.1f), LogoShape),
        contentAlignment = Alignment.TopStart
    ) {
        // The logo view fills the tile and is clipped to the same shape. ContentScale.Crop scales
        // the image to cover the whole tile, cropping any overflow.
        ChannelLogoView(
            name,
            logoUrl,
            Modifier
                .fillMaxSize()
                .clip(LogoShape),
            ContentScale.Crop,
            16.sp,
            LogoShape
        )
    }
}

/**
 * Trims and lowercases the sport with Locale.ROOT so that, say, " Soccer " matches "soccer"
 * regardless of device locale. "football" and "soccer" share the soccer ball icon, "nfl" and
 * "american football" share the gridiron icon, and null or unknown values fall back to the generic
 * Sports icon.
 */
private fun sportIcon(sport: String?): ImageVector =
    when (sport?.trim()?.lowercase(Locale.ROOT)) {
        "football" -> Icons.Default.SportsSoccer
        "soccer" -> Icons.Default.SportsSoccer
        "basketball" -> Icons.Default.SportsBasketball
        "baseball" -> Icons.Default.SportsBaseball
        "nfl", "american football" -> Icons.Default.SportsFootball
        "tennis" -> Icons.Default.SportsTennis
        "hockey" -> Icons.Default.SportsHockey
        "cricket" -> Icons.Default.SportsCricket
        else -> Icons.Default.Sports
    }
