package com.galtemex.tbdsports.screens.GlobalSearch

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.galtemex.tbdsports.ui.theme.AppTextSecondary

@Composable
fun clearIconContent() {
    Icon(
        Icons.Default.Close,
        "Clear",
        tint = AppTextSecondary,
    )
}

@Composable
fun searchIconContent() {
    // A null content description marks the icon as decorative, so screen readers skip it.
    Icon(
        Icons.Default.Search,
        null,
        tint = AppTextSecondary,
    )
}

@Composable
fun backIconContent() {
    // The auto-mirrored arrow flips to point right in right-to-left layouts, so "back" keeps the
    // reading direction.
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        "Back",
        tint = Color.White,
    )
}

@Composable
fun searchPlaceholderContent() {
    Text("Search all channels...", color = AppTextSecondary, fontSize = 15.sp)
}
