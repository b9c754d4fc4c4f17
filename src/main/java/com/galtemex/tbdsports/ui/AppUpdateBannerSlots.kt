/*
 * Holds two composable lambdas as object properties, so the update banner gets the same instances
 * on every read. One is a 20dp close icon in the secondary text colour. The other is a green,
 * semibold, 13sp "Update now" label.
 */
package com.galtemex.tbdsports.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtemex.tbdsports.ui.theme.AppAddPlaylistGreen
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

/**
 * Hoisted composable lambdas used by AppUpdateBanner.
 */
internal object AppUpdateBannerSlots {
    val dismissIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Dismiss",
            modifier = Modifier.size(20.dp),
            tint = AppTextSecondary,
        )
    }

    /**
     * The RowScope receiver lets this label fill a row-scoped content slot, such as a Material3
     * button's content.
     */
    val updateNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Update now",
            color = AppAddPlaylistGreen,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
