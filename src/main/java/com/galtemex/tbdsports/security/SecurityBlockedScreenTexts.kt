package com.galtemex.tbdsports.security

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galtemex.tbdsports.R
import com.galtemex.tbdsports.ui.theme.AppRed

/**
 * Composable lambdas used in SecurityBlockedScreen and its dialogs.
 */
internal object SecurityBlockedScreenTexts {

    /** Label of the uninstall confirmation button */
    val uninstallConfirmButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.security_uninstall_confirm_button),
            color = AppRed,
            fontWeight = FontWeight.Bold
        )
    }

    /** Label of the cancel button */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.security_cancel)
        )
    }

    /** Label of the uninstall app button */
    val uninstallAppButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.security_uninstall_app),
            color = AppRed,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /** Label of the close app button */
    val closeAppButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Close App",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /** Confirmation message of the uninstall dialog */
    val uninstallConfirmMessageText: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.security_uninstall_confirm_message)
        )
    }

    /** Label of the close app button for blocked apps */
    val blockedAppsCloseAppButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.security_blocked_apps_close_app),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
