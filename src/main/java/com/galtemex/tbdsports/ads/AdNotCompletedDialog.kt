/*
 * Shows an alert dialog offering to watch the sponsor ad again after it was left early; confirm
 * and dismiss go straight to the caller's callbacks, and every text comes from string resources.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

/** Shown when the sponsor page was left before its countdown ended: watch again or cancel. */
@Composable
fun AdNotCompletedDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // A tap outside or back also calls onDismiss, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // The confirm label is red and semi-bold so it stands out over the cancel label in
                // the secondary colour.
                Text(
                    text = stringResource(R.string.ad_watch_again),
                    color = AppRed,
                    fontWeight = FontWeight.SemiBold
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(R.string.ad_cancel), color = AppTextSecondary)
            }
        },
        title = {
            Text(text = stringResource(R.string.ad_not_completed_title), fontWeight = FontWeight.Bold)
        },
        text = {
            Column {
                // Two lines of body text with an 8 dp gap between them; the second line is in the
                // secondary colour.
                Text(text = stringResource(R.string.ad_not_completed_line_1))
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = stringResource(R.string.ad_not_completed_line_2), color = AppTextSecondary)
            }
        },
        containerColor = AppSurface
    )
}
