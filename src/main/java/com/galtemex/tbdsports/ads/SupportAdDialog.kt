/*
 * Builds a near full-width dialog: a badge and close icon, a title and body, a panel with four
 * numbered steps, Continue and Not now buttons, two link buttons and a footer. It holds no state;
 * each choice leaves through one of the three callbacks, and the caller decides what Continue and
 * the links lead to.
 */
package com.galtemex.tbdsports.ads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.data.settings.AppInfo
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppSurfaceVariant
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

/**
 * Asks for a sponsor ad before playback. Continue calls onConfirm; Not now, the close icon and back
 * call onDismiss. The Telegram and website buttons hand their address to onOpenLink.
 */
@Composable
fun SupportAdDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onOpenLink: (String) -> Unit
) {
    // Outside taps do nothing, so only back, the close icon or Not now closes it; the platform
    // default width is off so the Surface below spans the screen minus its 24 dp side padding.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            shape = RoundedCornerShape(22.dp),
            color = AppSurface
        ) {
            // The content scrolls so every part stays reachable on short screens or with large
            // text.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 22.dp, vertical = 20.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A 999 dp corner radius is larger than half the badge's height, so the badge
                    // is drawn as a pill on a faint red tint at 14% alpha.
                    Surface(shape = RoundedCornerShape(999.dp), color = AppRed.copy(alpha = 0.14f)) {
                        AdGateBadgeContent()
                    }
                    // The weighted spacer takes all free width and pushes the close icon to the
                    // end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) {
                        AdCancelIconContent()
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.ad_gate_title),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(stringResource(R.string.ad_gate_body), color = AppTextSecondary, style = MaterialTheme.typography.bodyMedium)
                Spacer(modifier = Modifier.height(16.dp))
                // The steps sit in their own rounded panel in the variant surface colour, with 6
                // dp between lines.
                Surface(shape = RoundedCornerShape(14.dp), color = AppSurfaceVariant) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.ad_gate_steps_title),
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        // Step numbers are the list index plus one, so the four resources show as
                        // 1. to 4. in this order; a resource added to the list gets the next
                        // number.
                        listOf(
                            R.string.ad_gate_step_1,
                            R.string.ad_gate_step_2,
                            R.string.ad_gate_step_3,
                            R.string.ad_gate_step_4
                        ).forEachIndexed { index, step ->
                            Text(
                                text = "${index + 1}. ${stringResource(step)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = AppTextSecondary
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
                Text(stringResource(R.string.ad_gate_meta), color = AppTextSecondary, style = MaterialTheme.typography.labelMedium)
                Spacer(modifier = Modifier.height(16.dp))
                // The full-width red Continue button is the only control that calls onConfirm.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppRed)
                ) {
                    Text(text = stringResource(R.string.ad_gate_continue), fontWeight = FontWeight.SemiBold)
                }
                // Not now behaves the same as the close icon and back.
                TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.ad_gate_not_now), color = AppTextSecondary)
                }
                // The two link buttons split the row evenly and hand AppInfo's addresses to
                // onOpenLink without opening anything themselves.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    AdGateLinkButton(R.string.ad_gate_telegram, { AdSendIconContent() }) {
                        onOpenLink(AppInfo.TELEGRAM_URL)
                    }
                    AdGateLinkButton(R.string.ad_gate_website, { AdLanguageIconContent() }) {
                        onOpenLink(AppInfo.WEBSITE_URL)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.ad_gate_footer),
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppTextSecondary,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * An outlined button with an icon, a 6 dp gap and a label from a string resource id; the RowScope
 * receiver lets it take weight 1, an equal share of the row.
 */
@Composable
private fun RowScope.AdGateLinkButton(label: Int, icon: @Composable () -> Unit, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.weight(1f)) {
        icon()
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = stringResource(label))
    }
}
