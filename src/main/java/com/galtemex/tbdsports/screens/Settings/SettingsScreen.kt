/*
 * Builds the settings page as a Compose screen. SettingsScreen reads UI state and the auto-play
 * flag from SettingsViewModel, lays out sectioned cards of rows, and sends every tap to a
 * view-model method, a navigation callback or a local flag. The private composables below are the
 * building blocks: a card groups rows, all rows share one icon box and the same padding, and the
 * caller places dividers between rows. Transient messages, the two confirmation dialogs and the
 * sponsor notice are driven by state, so they appear and disappear only as that state changes.
 */
package com.galtemex.tbdsports.screens.Settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ads.AdSponsorNoticeDialog
import com.galtemex.tbdsports.data.settings.AppInfo
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.theme.AppAddPlaylistGreen
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary
import kotlinx.coroutines.delay

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onCopyright: () -> Unit = {},
    modifier: Modifier = Modifier,
    model: SettingsViewModel = viewModel(),
) {
    // Both flows are collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the screen.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val autoPlay by model.autoPlay.collectAsStateWithLifecycle()
    // Sponsor-notice visibility lives in remember rather than in the view model, so it survives
    // recompositions but starts false again when the composition is recreated.
    var showSponsorNotice by remember { mutableStateOf(false) }

    // The effect is keyed on the message, so each new message restarts it and cancels the pending
    // delay. For example, a message set at 0 ms and replaced at 1000 ms is cleared at 3500 ms, not
    // at 2500 ms. When the message turns null the effect restarts and does nothing.
    LaunchedEffect(uiState.message) {
        if (uiState.message != null) {
            delay(2500)
            model.clearMessage()
        }
    }

    // The outer column fills the screen, paints the background and applies appScreenInsets, so
    // both the top bar and the scroll area sit inside those insets.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(AppBackground)
                .appScreenInsets(),
    ) {
        SettingsTopBar(onBack = onBack)

        // weight(1f) gives this column the height left below the top bar, so only the sections
        // scroll and the top bar stays put. The paddings come after verticalScroll, so they belong
        // to the scrolled content and the 24 dp bottom gap shows only at the end of the list.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 24.dp),
        ) {
            Spacer(Modifier.height(8.dp))

            // The banner and its trailing spacer appear only while a message is set, and isError
            // picks the red or green styling.
            uiState.message?.let { message ->
                SettingsMessageBanner(message = message, isError = uiState.isError)
                Spacer(Modifier.height(12.dp))
            }

            SettingsSectionTitle("App Preferences")
            SettingsCard {
                // The switch shows autoPlay from the view model, and a toggle passes the new
                // Boolean to toggleAutoPlay. The displayed state changes only when that flow emits.
                SettingsToggleRow(
                    icon = Icons.Default.PlayArrow,
                    iconTint = AppRed,
                    title = "Auto-play channels",
                    subtitle = "Auto start playback when a channel opens",
                    checked = autoPlay,
                    onCheckedChange = model::toggleAutoPlay,
                )
                SettingsDivider()
                // This row only asks for the cache dialog; its confirm button calls
                // clearImageCache.
                SettingsActionRow(
                    icon = Icons.Default.Image,
                    iconTint = AppAddPlaylistGreen,
                    title = "Clear logo cache",
                    subtitle = "Delete saved channel logo images",
                    onClick = model::requestClearCache,
                )
                SettingsDivider()
                // Same pattern as the logo-cache row: the playlist dialog's confirm button calls
                // clearAllPlaylists.
                SettingsActionRow(
                    icon = Icons.Default.Delete,
                    iconTint = AppRed,
                    title = "Clear all playlists",
                    subtitle = "Delete all playlists and channels",
                    titleColor = AppRed,
                    onClick = model::requestClearPlaylists,
                )
            }

            Spacer(Modifier.height(20.dp))

            SettingsSectionTitle("Support")
            SettingsCard {
                // The email row always comes first in this card, which the divider placement in
                // the loop below relies on.
                SettingsActionRow(
                    icon = Icons.Default.Email,
                    iconTint = Color(0xFF42A5F5),
                    title = "Email us",
                    subtitle = "support@mail.example",
                    onClick = model::openSupportEmail,
                )
                // Every support link gets a divider before it. This is correct only because the
                // email row precedes the first link, so three links add three dividers.
                AppInfo.supportLinks.forEach { link ->
                    SettingsDivider()
                    // A title that contains "Telegram" in any case gets the forum icon and its
                    // tint. Any other title gets the globe icon.
                    val isTelegram = link.title.contains("Telegram", ignoreCase = true)
                    SettingsActionRow(
                        icon =
                            if (isTelegram) {
                                Icons.Default.Forum
                            } else {
                                Icons.Default.Language
                            },
                        iconTint =
                            if (isTelegram) {
                                Color(0xFF29B6F6)
                            } else {
                                Color(0xFF7E57C2)
                            },
                        title = link.title,
                        subtitle = link.subtitle,
                        onClick = {
                            if (link.url.isBlank()) {
                                // isBlank covers both an empty and a whitespace-only URL; either
                                // shows a non-error message instead of calling openUrl.
                                model.showMessage("Website link coming soon", isError = false)
                            } else {
                                model.openUrl(link.url)
                            }
                        },
                    )
                }
                SettingsDivider()
                SettingsActionRow(
                    icon = Icons.Default.Share,
                    iconTint = AppAddPlaylistGreen,
                    title = "Share our app",
                    subtitle = "Tell friends about TBDSports",
                    onClick = model::shareApp,
                )
                SettingsDivider()
                SettingsActionRow(
                    icon = Icons.Default.SystemUpdate,
                    iconTint = Color(0xFFFFB300),
                    title = "Check for updates",
                    subtitle = "Download the latest APK directly in app",
                    onClick = model::checkForAppUpdate,
                )
            }

            // The whole Social section, including its leading spacer and title, is skipped when
            // there are no social links.
            if (AppInfo.socialLinks.isNotEmpty()) {
                Spacer(Modifier.height(20.dp))
                SettingsSectionTitle("Social")
                SettingsCard {
                    // index > 0 puts a divider only between rows, so n links yield n - 1 dividers;
                    // two links give one.
                    AppInfo.socialLinks.forEachIndexed { index, link ->
                        if (index > 0) SettingsDivider()
                        SettingsActionRow(
                            icon = Icons.Default.Share,
                            iconTint = Color(0xFF7E57C2),
                            title = link.label,
                            subtitle = "Follow us on ${link.label}",
                            onClick = { model.openUrl(link.url) },
                        )
                    }
                }
            }

            Spacer(Modifier.height(20.dp))

            SettingsSectionTitle("About")
            SettingsCard {
                SettingsInfoRow(
                    icon = Icons.Default.Info,
                    iconTint = Color(0xFF2196F3),
                    title = "App name",
                    value = "TBDSports",
                )
                SettingsDivider()
                // appVersion is read directly from a model property, not from uiState.
                SettingsInfoRow(
                    icon = Icons.Default.Info,
                    iconTint = Color(0xFF2196F3),
                    title = "App version",
                    value = model.appVersion,
                )
                SettingsDivider()
                SettingsActionRow(
                    icon = Icons.Default.Info,
                    iconTint = Color(0xFFFF9800),
                    title = "Copyright",
                    subtitle = "TBDSports",
                    onClick = onCopyright,
                )
                SettingsDivider()
                // This row's text comes from string resources, unlike the hard-coded labels
                // elsewhere on the screen. Tapping it only flips the local flag.
                SettingsActionRow(
                    icon = Icons.Default.Warning,
                    iconTint = Color(0xFFFFB300),
                    title = stringResource(R.string.settings_sponsor_notice_row_title),
                    subtitle = stringResource(R.string.settings_sponsor_notice_row_subtitle),
                    onClick = { showSponsorNotice = true },
                )
            }
        }
    }

    // The dialogs sit outside the column because AlertDialog opens in its own window. Each one
    // shows only while its uiState flag is true, and both dismiss paths call dismissDialogs.
    if (uiState.showClearCacheDialog) {
        SettingsConfirmDialog(
            title = "Clear logo cache?",
            message =
                "Saved logo images will be deleted and loaded again from the internet.",
            confirmLabel = "Clear",
            onConfirm = model::clearImageCache,
            onDismiss = model::dismissDialogs,
        )
    }

    // This dialog passes AppRed for the confirm label, while the cache dialog keeps the default
    // green.
    if (uiState.showClearPlaylistsDialog) {
        SettingsConfirmDialog(
            title = "Delete all playlists?",
            message =
                "All playlists, channels, and saved data will be deleted. This cannot be undone.",
            confirmLabel = "Delete All",
            confirmColor = AppRed,
            onConfirm = model::clearAllPlaylists,
            onDismiss = model::dismissDialogs,
        )
    }

    // The notice closes when its onDismiss callback resets the local flag.
    if (showSponsorNotice) {
        AdSponsorNoticeDialog(onDismissRequest = { showSponsorNotice = false })
    }
}

/**
 * The back button and the title are both aligned inside one Box rather than laid out in a Row. As
 * a result the title is centered on the full bar width, whatever the button's width.
 */
@Composable
private fun SettingsTopBar(onBack: () -> Unit) {
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White,
            )
        }
        Text(
            text = "Settings",
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp,
        )
    }
}

/**
 * A tinted, rounded banner for transient messages. isError chooses red, otherwise green, and that
 * colour is used at 18% alpha for the background and fully opaque for the centered text.
 */
@Composable
private fun SettingsMessageBanner(
    message: String,
    isError: Boolean,
) {
    // clip comes before background, so the fill is cut to the rounded shape. Padding comes last,
    // so it insets the text inside the coloured area.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (isError) {
                        AppRed.copy(alpha = 0.18f)
                    } else {
                        AppAddPlaylistGreen.copy(alpha = 0.18f)
                    },
                ).padding(horizontal = 14.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = message,
            modifier = Modifier.fillMaxWidth(),
            color = if (isError) AppRed else AppAddPlaylistGreen,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 4.dp, top = 0.dp, bottom = 8.dp),
        color = AppTextSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * A full-width, rounded surface card. Rows inside stack in the Card's own column, and callers add
 * SettingsDivider between them.
 */
@Composable
private fun SettingsCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = AppSurface),
    ) {
        content()
    }
}

/**
 * A thin, faint line inset 16 dp on each side, matching the rows' horizontal padding.
 */
@Composable
private fun SettingsDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = Color.White.copy(alpha = 0.08f),
    )
}

/**
 * A 40 dp rounded square with a fixed dark fill holding a 20 dp tinted icon. All three row kinds
 * share it, so their leading icons line up.
 */
@Composable
private fun SettingsIconBox(
    icon: ImageVector,
    iconTint: Color,
) {
    Box(
        modifier =
            Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF252530)),
        contentAlignment = Alignment.Center,
    ) {
        // contentDescription is null because the row's title text already names the item.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = iconTint,
            modifier = Modifier.size(20.dp),
        )
    }
}

/**
 * A row with an icon, two lines of text and a trailing switch. The row itself isn't clickable, so
 * only the switch changes the value.
 */
@Composable
private fun SettingsToggleRow(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsIconBox(icon = icon, iconTint = iconTint)
        // weight(1f) lets the text take the space between the icon and the trailing control, which
        // pushes that control to the end.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 14.dp),
        ) {
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = AppTextSecondary, fontSize = 12.sp)
        }
        // Colours are set for both the checked and unchecked states, and the unchecked border is
        // made transparent.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = AppAddPlaylistGreen,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = Color(0xFF3A3A44),
                uncheckedBorderColor = Color.Transparent,
            ),
        )
    }
}

/**
 * A whole-row tap target with an icon, title, subtitle and trailing chevron. titleColor defaults
 * to white, and only the playlist-clearing row overrides it.
 */
@Composable
private fun SettingsActionRow(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    subtitle: String,
    titleColor: Color = Color.White,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded area is part of the tap target and the ripple
    // covers the full row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsIconBox(icon = icon, iconTint = iconTint)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 14.dp),
        ) {
            Text(title, color = titleColor, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = AppTextSecondary, fontSize = 12.sp)
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = AppTextSecondary,
            modifier = Modifier.size(22.dp),
        )
    }
}

/**
 * A non-interactive row with a label on the left and a value at the end.
 */
@Composable
private fun SettingsInfoRow(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    value: String,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingsIconBox(icon = icon, iconTint = iconTint)
        // The weighted title is measured after the unweighted value. The value therefore takes its
        // width first and the title gets the rest.
        Text(
            text = title,
            modifier =
                Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        // The value stays on one line and is ellipsized only when it is wider than the space the
        // Row allows it.
        Text(
            text = value,
            color = AppTextSecondary,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A two-button confirmation dialog whose confirmColor defaults to green. Neither button hides the
 * dialog itself, so it stays open until the caller's visibility condition turns false.
 */
@Composable
private fun SettingsConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    confirmColor: Color = AppAddPlaylistGreen,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A tap outside the dialog or a back gesture calls onDismiss, the same handler as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(
                    text = confirmLabel,
                    color = confirmColor,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = {
            Text(text = title, color = Color.White, fontWeight = FontWeight.Bold)
        },
        text = {
            Text(text = message, color = AppTextSecondary, fontSize = 14.sp)
        },
        containerColor = AppSurface,
    )
}

@Composable
private fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
}

/**
 * Callable only within a RowScope, like a button's content.
 */
@Composable
private fun RowScope.CancelLabel() {
    Text("Cancel", color = AppTextSecondary)
}
