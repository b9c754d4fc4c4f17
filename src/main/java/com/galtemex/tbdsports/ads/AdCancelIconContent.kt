/*
 * Renders a single close (X) icon in the app's secondary text color, for use as an ad's cancel
 * control.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

@Composable
fun AdCancelIconContent() {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.ad_cancel),
        tint = AppTextSecondary,
    )
}
