/*
 * Shows the localized ad close text as a medium-weight title; the RowScope receiver means it can
 * only be called inside a Row.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.galtemex.tbdsports.R

@Composable
fun RowScope.AdCloseLabel() {
    Text(
        text = stringResource(R.string.ad_close),
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.titleMedium,
    )
}
