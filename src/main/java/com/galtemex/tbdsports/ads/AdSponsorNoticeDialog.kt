/*
 * Shows a full-width modal notice with a title, three localized body paragraphs and a red confirm
 * button. AdSponsorNoticeDialog owns the window and its dismissal rules. AdSponsorNoticeSurface
 * gives it a rounded card with side margins, and AdSponsorNoticeContent lays out the text. The
 * same onDismissRequest callback is passed through all three, so both back press and the button
 * report dismissal to the caller, who must then stop showing the dialog.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

/**
 * The caller controls visibility: the dialog stays composed until the caller removes it in
 * response to onDismissRequest.
 */
@Composable
fun AdSponsorNoticeDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Back press dismisses but a tap outside does not, so the user must press back or the button.
    // Turning off usePlatformDefaultWidth lets the surface's own fillMaxWidth and 24dp padding set
    // the width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        AdSponsorNoticeSurface(modifier, onDismissRequest)
    }
}

@Composable
private fun AdSponsorNoticeSurface(modifier: Modifier, onDismissRequest: () -> Unit) {
    // The caller's modifier is applied first, and full width and 24dp horizontal margins are
    // chained after it.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        shape = RoundedCornerShape(22.dp),
        color = AppSurface,
    ) {
        AdSponsorNoticeContent(onDismissRequest)
    }
}

@Composable
private fun AdSponsorNoticeContent(onDismissRequest: () -> Unit) {
    Column(
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.settings_sponsor_notice_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = stringResource(R.string.settings_sponsor_notice_body_1),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
            lineHeight = 21.sp,
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The second and third paragraphs use the secondary text color, so only the first
        // paragraph reads at full onSurface contrast.
        Text(
            text = stringResource(R.string.settings_sponsor_notice_body_2),
            style = MaterialTheme.typography.bodyMedium,
            color = AppTextSecondary,
            lineHeight = 21.sp,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.settings_sponsor_notice_body_3),
            style = MaterialTheme.typography.bodyMedium,
            color = AppTextSecondary,
            lineHeight = 21.sp,
        )
        Spacer(modifier = Modifier.height(22.dp))
        // The button calls the same dismissal callback as back press, so the caller handles both
        // in the same way.
        Button(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AppRed),
            onClick = onDismissRequest,
        ) {
            Text(
                text = stringResource(R.string.settings_sponsor_notice_ok),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
