/*
 * Opens the system uninstall prompt for a package and falls back to the app's settings page. It
 * looks for an Activity to launch from, tries ACTION_DELETE and then ACTION_UNINSTALL_PACKAGE, and
 * reports which screen was reached.
 */
package com.galtemex.tbdsports.security

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object ThreatAppUninstaller {

    /**
     * Unwraps ContextWrapper layers until an Activity turns up; returns null for a context that is
     * neither.
     */
    private fun Context.findHostActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findHostActivity()
        else -> null
    }

    private fun Context.openAppDetails(packageName: String) {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(settingsIntent)
    }

    /**
     * Returns false without launching when no activity resolves the intent, and also when
     * startActivity still throws ActivityNotFoundException.
     */
    private fun Context.tryLaunch(intent: Intent, useNewTask: Boolean): Boolean {
        if (useNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (intent.resolveActivity(packageManager) == null) return false
        return try {
            startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        }
    }

    fun requestUninstall(context: Context, packageName: String, hostActivity: Activity? = null): UninstallLaunchResult {
        val packageUri = Uri.fromParts("package", packageName, null)
        val host = hostActivity ?: context.findHostActivity()
        val launchContext = host ?: context

        val deleteIntent = Intent(Intent.ACTION_DELETE, packageUri)
        // Only a context with no host Activity gets NEW_TASK, because starting an activity from
        // outside an Activity requires that flag.
        if (launchContext.tryLaunch(deleteIntent, useNewTask = host == null)) {
            return UninstallLaunchResult.UNINSTALL_PROMPT
        }

        @Suppress("DEPRECATION")
        val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri)
        if (launchContext.tryLaunch(uninstallIntent, useNewTask = host == null)) {
            return UninstallLaunchResult.UNINSTALL_PROMPT
        }

        // Reached only when neither uninstall intent launched; uses the original context and
        // always adds NEW_TASK.
        context.openAppDetails(packageName)
        return UninstallLaunchResult.APP_SETTINGS
    }
}
