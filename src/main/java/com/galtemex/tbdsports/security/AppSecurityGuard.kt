/*
 * Decides whether the app may run by checking the device for conditions it treats as threats, and
 * returns the first one found as a SecurityThreat, or null. evaluate does nothing in a debuggable
 * build. Otherwise it asks each detector in a fixed order (VPN, proxy, blocked apps, debugger,
 * hook framework, root, emulator) and stops at the first hit. A device with several problems
 * therefore reports only the earliest one.
 */
package com.galtemex.tbdsports.security

import android.content.Context
import android.content.pm.ApplicationInfo

import com.galtemex.tbdsports.R

object AppSecurityGuard {

    /**
     * True when the installed app's flags mark it debuggable, read at run time from
     * ApplicationInfo.
     */
    fun isDebugBuild(context: Context): Boolean {
        val flags = context.applicationInfo.flags
        return (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun isProtectionEnabled(context: Context): Boolean {
        // Checks are skipped in debuggable builds.
        return !isDebugBuild(context)
    }

    fun evaluate(context: Context): SecurityThreat? {
        // Returning null here means callers treat debuggable builds as free of threats, so none of
        // the detectors below run.
        if (!isProtectionEnabled(context)) return null

        if (VpnProxyDetector.detectVpn(context)) {
            return SecurityThreat(
                type = SecurityThreatType.VPN,
                title = context.getString(R.string.security_vpn_title),
                message = context.getString(R.string.security_vpn_message),
                hint = context.getString(R.string.security_vpn_hint)
            )
        }
        if (VpnProxyDetector.detectProxy()) {
            return SecurityThreat(
                type = SecurityThreatType.PROXY,
                title = "Proxy detected",
                message = "Please turn off proxy to use TBDSports.",
                hint = "Check Wi\u2011Fi or phone proxy settings."
            )
        }
        // Only this check carries a list of apps, and its hint is left empty. The VPN and
        // blocked-app threats take their titles and messages from string resources, while the rest
        // use fixed English text.
        val blockedApps = ThreatAppDetector.detectAllInstalledThreats(context)
        if (blockedApps.isNotEmpty()) {
            return SecurityThreat(
                type = SecurityThreatType.BLOCKED_APP,
                title = context.getString(R.string.security_blocked_apps_title),
                message = context.getString(R.string.security_blocked_apps_message),
                hint = "",
                blockedApps = blockedApps
            )
        }
        if (AntiDebugDetector.isDebuggerAttached()) {
            return SecurityThreat(
                type = SecurityThreatType.DEBUGGER,
                title = "Debugger detected",
                message = "TBDSports cannot run while a debugger is attached to this device.",
                hint = "Close debugging tools and restart the app."
            )
        }
        if (HookDetector.isHookFrameworkPresent()) {
            return SecurityThreat(
                type = SecurityThreatType.HOOK,
                title = "Hooking framework detected",
                message = "Frida, Xposed, or similar hooking tools were detected on this device.",
                hint = "Remove hooking tools to use TBDSports."
            )
        }
        if (RootDetector.isDeviceRooted()) {
            return SecurityThreat(
                type = SecurityThreatType.ROOT,
                title = "Rooted device",
                message = "TBDSports is not supported on rooted devices for security reasons.",
                hint = "Use a non-rooted phone to continue."
            )
        }
        if (EmulatorDetector.isEmulator()) {
            return SecurityThreat(
                type = SecurityThreatType.EMULATOR,
                title = "Emulator detected",
                message = "TBDSports cannot run on emulators or virtual devices.",
                hint = "Install the app on a real Android phone."
            )
        }
        // Null is also returned when every check passes.
        return null
    }
}
