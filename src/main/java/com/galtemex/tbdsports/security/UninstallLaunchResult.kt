/*
 * Tells the caller whether the uninstall prompt or the app settings screen was opened.
 */
package com.galtemex.tbdsports.security

enum class UninstallLaunchResult {
    UNINSTALL_PROMPT,
    APP_SETTINGS
}
