package com.galtemex.tbdsports.screens.Settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.galtemex.tbdsports.ui.theme.appTextSecondary

@Composable
private fun backIconContent() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
}

/**
 * Callable only within a RowScope, like a button's content.
 */
@Composable
private fun RowScope.cancelLabelContent() {
    Text("Cancel", color = appTextSecondary)
}
