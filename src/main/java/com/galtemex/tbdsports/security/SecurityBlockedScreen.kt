/*
 * Builds a full-screen, scrollable column that shows a warning icon, the threat's title and
 * message, an optional hint, one row per blocked app, and a red close button. Tapping an app's
 * uninstall button only stores that app in pendingUninstall. While that state is non-null, a
 * confirmation dialog is shown. Confirming clears the state and hands the package name, context
 * and activity to ThreatAppUninstaller.requestUninstall. All button labels come from
 * SecurityBlockedScreenTexts.
 */
package com.galtemex.tbdsports.security

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

/**
 * Covers the app while a threat is found. Blocked apps are listed with an uninstall action that
 * asks for confirmation first; the only other way out is closing the app.
 */
@Composable
fun SecurityBlockedScreen(
    threat: SecurityThreat,
    onClose: () -> Unit,
    activity: Activity?,
    modifier: Modifier = Modifier,
) {
    // This is read during composition because the confirm button's onClick runs outside
    // composition and cannot read LocalContext there.
    val context = LocalContext.current
    // This holds the app awaiting confirmation, and null means no dialog is shown. It uses
    // remember rather than rememberSaveable, so a pending confirmation is dropped if the activity
    // is recreated.
    var pendingUninstall by remember { mutableStateOf<BlockedThreatApp?>(null) }

    // Modifier order matters here. The background fills edge to edge before the insets shrink the
    // content area, and the 24 dp padding sits inside the scroll so it scrolls with the content.
    // spacedBy keeps 12 dp between children and, with CenterVertically, splits any leftover height
    // evenly above and below them.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppBackground)
            .appScreenInsets()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative; the title below carries the meaning for screen readers.
        Icon(Icons.Default.Warning, contentDescription = null, tint = AppRed, modifier = Modifier.size(56.dp))
        Text(threat.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(threat.message, color = AppTextSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
        // A blank hint, empty or whitespace only, is skipped entirely so that an empty Text does
        // not add another 12 dp gap.
        if (threat.hint.isNotBlank()) {
            Text(threat.hint, color = AppTextSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
        // An empty list draws no rows, and it also switches the close button to its plain label.
        threat.blockedApps.forEach { app ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppSurface, RoundedCornerShape(12.dp))
                    .padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name column the width left over after the uninstall button.
                // Long names therefore wrap instead of pushing the button out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(app.displayName, color = Color.White, fontWeight = FontWeight.SemiBold)
                    Text(app.packageName, color = AppTextSecondary, fontSize = 12.sp)
                }
                // This only records which app was tapped; nothing is uninstalled until the dialog
                // is confirmed.
                TextButton(
                    onClick = { pendingUninstall = app },
                    content = SecurityBlockedScreenTexts.uninstallAppButtonText,
                )
            }
        }
        // onClose is passed straight through, so what closing does is left to the caller.
        Button(
            onClick = onClose,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AppRed),
            content = if (threat.blockedApps.isEmpty()) {
                // With no blocked apps, the fixed "Close App" label is used.
                SecurityBlockedScreenTexts.closeAppButtonText
            } else {
                // With at least one blocked app, the label from the
                // security_blocked_apps_close_app resource is used.
                SecurityBlockedScreenTexts.blockedAppsCloseAppButtonText
            },
        )
    }

    // Dismissing the dialog by tapping outside, pressing back or choosing Cancel only clears the
    // state. Confirm also clears it first, so the dialog is gone before the uninstall request
    // runs.
    pendingUninstall?.let { app ->
        AlertDialog(
            onDismissRequest = { pendingUninstall = null },
            title = { Text(stringResource(R.string.security_uninstall_confirm_title)) },
            text = SecurityBlockedScreenTexts.uninstallConfirmMessageText,
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingUninstall = null
                        ThreatAppUninstaller.requestUninstall(context, app.packageName, activity)
                    },
                    content = SecurityBlockedScreenTexts.uninstallConfirmButtonText,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { pendingUninstall = null },
                    content = SecurityBlockedScreenTexts.cancelButtonText,
                )
            },
        )
    }
}
