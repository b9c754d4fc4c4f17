/*
 * Builds the pieces of an update overlay: a rounded card with an indeterminate spinner and a
 * "Checking for updates…" line, and two styled text labels for a web download action and a later
 * action. The labels are RowScope extensions, so they can only be called inside a Row content
 * lambda, such as a Material button's content slot. None of these composables take parameters or
 * hold state.
 */
package com.galtemex.tbdsports.screens.AppUpdate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.clip

import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

@Composable
fun CheckingUpdatesCard() {
    // The order of modifiers matters: the first 40dp horizontal padding comes before the clip and
    // background, so it leaves a margin outside the rounded surface. The second padding comes
    // after the background, so it insets the content inside the card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(AppSurface)
            .padding(horizontal = 24.dp, vertical = 28.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // No progress value is passed, so the indicator spins indefinitely instead of showing
            // a percentage.
            CircularProgressIndicator(
                modifier = Modifier.size(36.dp),
                color = AppRed,
                strokeWidth = 3.dp,
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                "Checking for updates…",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The RowScope receiver is not used in the body. It only limits where the label can be called.
 */
@Composable
fun RowScope.DownloadFromWebLabel() {
    // An alpha of 0.92 slightly dims the accent red.
    Text(
        "Download from web",
        color =
            AppRed
                .copy(alpha = 0.92f),
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun RowScope.LaterLabel() {
    Text(
        "Later",
        color = AppTextSecondary,
        fontSize = 14.sp,
    )
}
