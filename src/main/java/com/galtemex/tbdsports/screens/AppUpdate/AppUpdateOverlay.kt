/*
 * Draws the app-update UI from the state of AppUpdateViewModel. A bottom sheet shows while the
 * state is visible and carries an update; otherwise a centered checking card shows while a check
 * runs. Two message dialogs are composed separately and can appear over either. Every button and
 * dismissal calls back into the view model, which changes the state this composable collects.
 * While the sheet is showing, the system bars are restyled through a DisposableEffect.
 */
package com.galtemex.tbdsports.screens.AppUpdate

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galtemex.tbdsports.data.livesports.LiveSportsAppUpdate
import com.galtemex.tbdsports.ui.AppSystemBars
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.theme.AppAddPlaylistGreen
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppSurfaceVariant
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

/**
 * Drawn above the app: the update sheet while an update is presented, the checking card during a
 * manual check, and the up-to-date and check-failed dialogs after one.
 */
@Composable
fun AppUpdateOverlay(
    modifier: Modifier = Modifier,
    model: AppUpdateViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state recomposes the
    // overlay.
    val state by model.uiState.collectAsStateWithLifecycle()
    // This can be null when there is no hosting activity. In that case the bars are left alone and
    // the Update tap does nothing.
    val activity = LocalActivity.current
    // Copying the update into a local val lets the null check below smart-cast it, which a
    // property read through state would not allow.
    val update = state.update

    // The sheet wins over the checking card. A visible state without an update falls through to
    // the isChecking branch.
    if (state.visible && update != null) {
        if (activity != null) {
            // Keyed on the activity, so the effect runs once when the sheet enters composition and
            // again only if the activity changes. The result of AppUpdateOverlayDisposableEffect
            // is what runs when the sheet leaves or the key changes.
            DisposableEffect(activity) {
                AppSystemBars.applyUpdateScreen(activity.window, activity.window.decorView)
                AppUpdateOverlayDisposableEffect(activity)
            }
        }
        // dismiss does nothing without the Later button, so back cannot close a forced update.
        BackHandler { model.dismiss() }
        // The sheet is pinned to the bottom edge of the dimmed layer.
        AppUpdateScrim(modifier, Alignment.BottomCenter) {
            // Update hands the current activity to updateNow. Retry after a failure goes through
            // the same callback.
            AppUpdateSheet(
                update = update,
                state = state,
                onUpdate = { activity?.let(model::updateNow) },
                onWebDownload = model::openWebDownload,
                onLater = model::dismiss
            )
        }
    } else if (state.isChecking) {
        // The checking card is centered rather than bottom-aligned.
        AppUpdateScrim(modifier, Alignment.Center) {
            CheckingUpdatesCard()
        }
    }

    // Both dialogs sit outside the if/else, so they do not depend on the sheet or card. If both
    // flags are set, both dialogs are composed.
    if (state.upToDate) {
        AppUpdateMessageDialog(
            title = "You're up to date",
            message = "TBDSports ${state.versionName} is the latest version.",
            onDismiss = model::dismissUpToDate
        )
    }
    if (state.updateCheckFailed) {
        AppUpdateMessageDialog(
            title = "Update check failed",
            message = "Could not check for updates. Check your connection and try again.",
            onDismiss = model::dismissUpdateCheckFailed
        )
    }
}

/** A dimmed full-screen layer that takes every tap, so nothing underneath reacts. */
@Composable
private fun AppUpdateScrim(
    modifier: Modifier,
    contentAlignment: Alignment,
    content: @Composable () -> Unit
) {
    // Background and clickable come before appScreenInsets, so the dim layer and the tap catcher
    // span the whole box. Whatever appScreenInsets does affects only the content. The empty
    // clickable with no indication swallows taps without a ripple.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(interactionSource = null, indication = null) {}
            .appScreenInsets(),
        contentAlignment = contentAlignment
    ) {
        // The content is placed by contentAlignment: bottom for the sheet, center for the checking
        // card.
        content()
    }
}

/**
 * The sheet reads its text from the update and its progress and buttons from state.downloadState.
 */
@Composable
private fun AppUpdateSheet(
    update: LiveSportsAppUpdate,
    state: AppUpdateUiState,
    onUpdate: () -> Unit,
    onWebDownload: () -> Unit,
    onLater: () -> Unit
) {
    // A local copy is needed so the when below can smart-cast to read progress and message.
    val downloadState = state.downloadState
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppSurface, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .padding(horizontal = 24.dp, vertical = 24.dp)
    ) {
        Icon(
            Icons.Default.SystemUpdate,
            contentDescription = null,
            modifier = Modifier.size(36.dp),
            tint = AppAddPlaylistGreen
        )
        Spacer(Modifier.height(12.dp))
        Text(update.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(update.message, color = AppTextSecondary, fontSize = 14.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(12.dp))
        Text(update.displayVersionLine, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("Current version ${state.versionName}", color = AppTextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        when (downloadState) {
            is AppUpdateDownloadState.Downloading -> {
                // progress is a percentage, and the indicator wants a 0 to 1 fraction, so 45
                // becomes 0.45. The lambda form reads the value at draw time.
                LinearProgressIndicator(
                    progress = { downloadState.progress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = AppRed,
                    trackColor = AppSurfaceVariant
                )
                Spacer(Modifier.height(6.dp))
                Text("Downloading… ${downloadState.progress}%", color = AppTextSecondary, fontSize = 13.sp)
            }
            // Installing and Idle are matched by identity. Downloading and Failed are matched by
            // type because they carry data.
            AppUpdateDownloadState.Installing ->
                Text("Opening installer…", color = AppTextSecondary, fontSize = 13.sp)
            is AppUpdateDownloadState.Failed ->
                Text(downloadState.message, color = AppRed, fontSize = 13.sp)
            AppUpdateDownloadState.Idle -> Unit
        }
        Spacer(Modifier.height(16.dp))
        // Only Downloading disables the button. In Failed the same button reads Retry.
        Button(
            onClick = onUpdate,
            enabled = downloadState !is AppUpdateDownloadState.Downloading,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AppRed)
        ) {
            Text(
                if (downloadState is AppUpdateDownloadState.Failed) "Retry" else "Update",
                fontWeight = FontWeight.SemiBold
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Web download is offered in every download state, including forced updates.
            TextButton(onClick = onWebDownload) { DownloadFromWebLabel() }
            // The weighted spacer pushes Later to the far end of the row.
            Spacer(Modifier.weight(1f))
            // A forced update has no way to put it off.
            if (state.showLaterButton) {
                TextButton(onClick = onLater) { LaterLabel() }
            }
        }
    }
}

/**
 * Back, an outside tap and OK all call onDismiss. The dialog stays up for as long as its view
 * model flag is true, so onDismiss must clear that flag.
 */
@Composable
private fun AppUpdateMessageDialog(title: String, message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("OK", color = AppRed, fontWeight = FontWeight.SemiBold) }
        },
        title = { Text(title, color = Color.White, fontWeight = FontWeight.Bold) },
        text = { Text(message, color = AppTextSecondary, fontSize = 14.sp) },
        containerColor = AppSurface
    )
}
