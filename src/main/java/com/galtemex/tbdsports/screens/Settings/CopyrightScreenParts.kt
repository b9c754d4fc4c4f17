/*
 * Defines two private composables for a settings screen: a white back-arrow icon that screen
 * readers announce as "Back", and a white semi-bold "Send Email" label.
 */
package com.galtemex.tbdsports.screens.Settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun BackIcon() {
    // The AutoMirrored arrow flips in right-to-left layouts.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
}

/**
 * The RowScope receiver means it can only be called inside a row-shaped slot, such as a button's
 * content lambda.
 */
@Composable
private fun RowScope.SendEmailLabel() {
    Text("Send Email", color = Color.White, fontWeight = FontWeight.SemiBold)
}
