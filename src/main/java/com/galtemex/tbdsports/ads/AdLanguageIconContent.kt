/*
 * Draws the outlined language (globe) icon tinted with the app's red accent.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galtemex.tbdsports.ui.theme.AppRed

@Composable
fun AdLanguageIconContent() {
    Icon(
        imageVector = Icons.Outlined.Language,
        contentDescription = null,
        tint = AppRed,
    )
}
