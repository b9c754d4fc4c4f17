/*
 * Draws the outlined send icon tinted with the app's red accent.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galtemex.tbdsports.ui.theme.AppRed

@Composable
fun AdSendIconContent() {
    Icon(
        imageVector = Icons.Outlined.Send,
        contentDescription = null,
        tint = AppRed,
    )
}
