/*
 * Shows an app-update prompt as a rounded card built from a LiveSportsAppUpdate: an icon, the
 * update's title and message, an Update text button, and a close button. The banner keeps no state
 * of its own. Both buttons only call the callbacks they are given, so hiding the banner after a
 * dismissal, or starting the update, is left to the caller.
 */
package com.galtemex.tbdsports.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate
import com.galtemex.tbdsports.ui.theme.AppAddPlaylistGreen
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

@Composable
fun AppUpdateBanner(
    update: LiveSportsAppUpdate,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF14261A))
                .padding(start = 14.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription marks this icon as decorative, so screen readers skip it.
        Icon(
            Icons.Default.SystemUpdate,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = AppAddPlaylistGreen,
        )
        Column(
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
        ) {
            Text(
                text = update.title,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = update.message,
                color = AppTextSecondary,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
            TextButton(
                onClick = onUpdate,
                modifier = Modifier.padding(top = 2.dp),
            ) {
                Text("Update")
            }
        }
        IconButton(onClick = onDismiss) {
            Icon(
                Icons.Default.Close,
                contentDescription = "Dismiss",
                tint = Color.White.copy(alpha = 0.7f),
            )
        }
    }
}
