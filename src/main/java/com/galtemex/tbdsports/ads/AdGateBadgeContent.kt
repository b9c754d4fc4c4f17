/*
 * Renders the localized ad gate badge text as a small, semibold, red label that has its own inner
 * padding.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.theme.AppRed

@Composable
fun AdGateBadgeContent() {
    Text(
        text = stringResource(R.string.ad_gate_badge),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
        color = AppRed,
    )
}
